package com.rendario.galabasesdk.utils.dataProcessing;

import androidx.core.content.FileProvider;

/**
 * SDK 自己的 FileProvider（authority: 包名 + ".galafileprovider"，路径见 res/xml/gala_file_paths.xml），
 * 单独成类以免与游戏或其他库的 FileProvider 声明冲突
 */
public class GalaFileProvider extends FileProvider {
}
