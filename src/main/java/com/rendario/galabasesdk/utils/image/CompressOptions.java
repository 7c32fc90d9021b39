/*
 * Immutable pair of settings read by ImageUtils.compressBitmapToByteArray when shrinking a bitmap.
 */
package com.rendario.galabasesdk.utils.image;

/**
 * 图片压缩参数：JPEG 起始质量和压缩后的最大字节数
 */
public class CompressOptions {
    public final int quality;
    public final int maxBytes;

    public CompressOptions(int quality, int maxBytes) {
        this.quality = quality;
        this.maxBytes = maxBytes;
    }
}
