/*
 * Decodes a DeviceLogOss message straight from protobuf wire bytes with CodedInputStream, and
 * offers a Builder that can set only the URL. parseFrom reads tags until readTag returns 0 at the
 * end of input, stores fields 1 and 2, and skips all others; if a field appears twice, the later
 * value overwrites the earlier one. Fields absent from the bytes keep their defaults: an empty
 * ossUrl and a collectType of 0.
 */
package net.rendario.support.pub.bean.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import java.io.IOException;

/**
 * 游戏信息的 protobuf 消息，只含 SDK 用到的 DeviceLogOss：
 * <pre>
 * message DeviceLogOss {
 *   string oss_url = 1;      // 上传地址
 *   int32 collect_type = 2;  // 采集类型：1 平台，2 游戏
 * }
 * </pre>
 * 按 protobuf 编码规则解析（protobuf-javalite 的 CodedInputStream），未知字段跳过。
 */
public final class GameInfoProtos {

    private GameInfoProtos() {
    }

    public static final class DeviceLogOss {
        private static final int OSS_URL = 1;
        private static final int COLLECT_TYPE = 2;

        private String ossUrl = "";
        private int collectType;

        private DeviceLogOss() {
        }

        public String getOssUrl() {
            return ossUrl;
        }

        public int getCollectType() {
            return collectType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static DeviceLogOss parseFrom(byte[] data) throws IOException {
            DeviceLogOss message = new DeviceLogOss();
            CodedInputStream input = CodedInputStream.newInstance(data);
            int tag;
            // Tag 0 marks the end of input. For example, bytes 0x10 0x02 give tag 16, which is
            // field number 2 with varint wire type, so readInt32 stores collectType 2.
            while ((tag = input.readTag()) != 0) {
                switch (WireFormat.getTagFieldNumber(tag)) {
                    case OSS_URL:
                        // readStringRequireUtf8 throws on bytes that are not valid UTF-8;
                        // parseFrom passes that on as an IOException.
                        message.ossUrl = input.readStringRequireUtf8();
                        break;
                    case COLLECT_TYPE:
                        message.collectType = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped by their wire type rather than rejected, so
                        // bytes with extra fields still parse.
                        input.skipField(tag);
                }
            }
            return message;
        }

        public static final class Builder {
            /**
             * build returns this same instance, not a copy, so each Builder yields one message;
             * collectType stays 0 because only the URL can be set.
             */
            private final DeviceLogOss message = new DeviceLogOss();

            public Builder setOssUrl(String ossUrl) {
                message.ossUrl = ossUrl;
                return this;
            }

            public DeviceLogOss build() {
                return message;
            }
        }
    }
}
