/*
 * Deletes files or a whole directory tree described by a JSON payload. With a directory and a
 * comma-separated file list, only the listed regular files inside that directory are removed. With
 * a directory alone, the directory is deleted recursively, and with a list alone, the files are
 * looked up in the activity's external Downloads directory. With neither, nothing is deleted, and
 * "true" is returned unless an exception is thrown, so individual delete failures are only logged.
 */
package com.rendario.galabasesdk.base.functions;

import android.app.Activity;
import android.os.Environment;
import android.text.TextUtils;

import com.rendario.galabasesdk.base.interfaces.GalaSdkIFunction;
import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.File;

import org.json.JSONObject;

/**
 * 删除目录或文件的函数
 * 该类实现了 GalaSdkIFunction 接口，用于在 SDK 中执行删除指定目录或文件的操作。
 */
public class DeleteDirectoryOrFileFunction implements GalaSdkIFunction {

    // 日志标签，用于在日志中标识该类的日志信息
    private static final String TAG = "DeleteDirectoryOrFileFunction";

    /**
     * 执行删除目录或文件的操作
     * @param data 传入的操作数据，预期为一个包含 directory 和 fileList 的 JSON 字符串
     * @param activity 调用该函数的 Activity 上下文，用于获取默认目录
     * @return 操作结果，成功返回 "true"，失败返回 "false"
     */
    @Override
    public Object call(String data, Activity activity) {
        // Invalid JSON or an exception from file access turns into "false"; an absent key does
        // not, because optString yields an empty string for it.
        try {
            // 解析传入的 JSON 数据
            JSONObject json = new JSONObject(data);
            // 获取要删除的目录路径，此参数可选
            String optionalDirectory = json.optString("directory");
            // 获取要删除的文件列表，多个文件用逗号分隔，此参数可选
            String fileList = json.optString("fileList");
            // 获取默认的文件存储目录
            File defaultDirectory = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

            if (!TextUtils.isEmpty(optionalDirectory)) {
                // 如果提供了 optionalDirectory，则在该目录下操作
                File directory = new File(optionalDirectory);
                // Without a file list the whole directory is removed recursively, and
                // deleteDirectory's boolean is ignored, so a missing path still returns "true".
                if (!TextUtils.isEmpty(fileList)) {
                    // 以逗号分割多个文件名
                    String[] filesToDelete = fileList.split(",");
                    // 遍历要删除的文件列表
                    for (String filename : filesToDelete) {
                        // Empty segments, as in "a.txt,,b.txt" or a trailing comma, are skipped; a
                        // segment of only spaces trims to "", which names the directory itself,
                        // fails isFile and is skipped too.
                        if (!TextUtils.isEmpty(filename)) {
                            // 创建文件对象，表示要删除的文件（去除文件名两端的空格）
                            File fileToDelete = new File(directory, filename.trim());

                            // 检查文件是否存在且为文件
                            if (fileToDelete.exists() && fileToDelete.isFile()) {
                                // 尝试删除文件
                                boolean deleted = fileToDelete.delete();
                                // A failed delete is only logged; it does not change the "true"
                                // result.
                                if (deleted) {
                                    // 删除成功，记录日志
                                    GalaLogManager.i(TAG, "成功删除文件: " + fileToDelete.getAbsolutePath());
                                } else {
                                    // 删除失败，记录错误日志
                                    GalaLogManager.e(TAG, "删除文件失败: " + fileToDelete.getAbsolutePath());
                                }
                            }
                        }
                    }
                } else {
                    // 如果 fileList 未提供，则删除整个 optionalDirectory 目录
                    deleteDirectory(directory);
                }
            } else if (!TextUtils.isEmpty(fileList)) {
                // 如果 optionalDirectory 未提供，但 fileList 已提供，则在默认目录下操作
                String[] filesToDelete = fileList.split(",");
                // Same per-file loop as above, but resolved against the activity's external
                // Downloads directory.
                for (String filename : filesToDelete) {
                    if (!TextUtils.isEmpty(filename)) {
                        File fileToDelete = new File(defaultDirectory, filename.trim());

                        if (fileToDelete.exists() && fileToDelete.isFile()) {
                            boolean deleted = fileToDelete.delete();
                            if (deleted) {
                                // 删除成功，记录日志
                                GalaLogManager.i(TAG, "成功删除默认目录下的文件: " + fileToDelete.getAbsolutePath());
                            } else {
                                // 删除失败，记录错误日志
                                GalaLogManager.e(TAG, "删除默认目录下的文件失败: " + fileToDelete.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            // 操作成功，返回 "true"
            return "true";
        } catch (Exception e) {
            // 捕获并记录操作过程中的错误
            GalaLogManager.e(TAG, "执行文件操作时发生未知错误: " + e.getMessage());
            // 操作失败，返回 "false"
            return "false";
        }
    }

    /**
     * 递归删除目录及其内容
     * @param directory 要删除的目录
     * @return 删除操作是否成功，成功返回 true，失败返回 false
     */
    private boolean deleteDirectory(File directory) {
        // A path that does not exist or is a plain file returns false without deleting anything.
        if (directory.exists() && directory.isDirectory()) {
            // 获取目录下的所有文件和子目录
            File[] files = directory.listFiles();
            // listFiles returns null when the directory cannot be read; the loop is then skipped
            // and the delete below fails if the directory still has entries.
            if (files != null) {
                // 遍历目录下的每个文件和子目录
                for (File file : files) {
                    // 如果当前项是目录，则递归删除子目录及其内容
                    if (file.isDirectory()) {
                        // The recursive result is ignored, so a failing subdirectory does not stop
                        // its siblings, but it leaves this directory non-empty and its own delete
                        // then returns false.
                        deleteDirectory(file);
                    } else {
                        // 否则直接删除文件，若删除失败则记录日志并终止操作
                        if (!file.delete()) {
                            GalaLogManager.e(TAG,"删除子文件失败: " + file.getAbsolutePath());
                            // One undeletable file aborts this directory at once and leaves the
                            // remaining entries and the directory in place, while a parent call
                            // carries on with its other entries.
                            return false;
                        }
                    }
                }
            }

            // 完成目录下所有文件的删除，尝试删除目录本身
            boolean deleted = directory.delete();
            if (deleted) {
                GalaLogManager.i(TAG,"成功删除目录: " + directory.getAbsolutePath());
            } else {
                GalaLogManager.e(TAG,"删除目录失败: " + directory.getAbsolutePath());
            }
            // Reports only whether this directory itself was removed.
            return deleted;
        }
        // 如果目录不存在或者不是目录，直接返回 false
        return false;
    }
}
