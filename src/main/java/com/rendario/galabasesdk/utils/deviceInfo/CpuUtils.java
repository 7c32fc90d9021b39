/*
 * Reads the CPU temperature by probing a fixed list of kernel sysfs paths in order and returning
 * the first that parses to a plausible Celsius value. Only the first line of each file is read.
 * Unreadable files, empty files, unparsable text and out-of-range readings are all skipped, so the
 * result is null only when every path fails.
 */
package com.rendario.galabasesdk.utils.deviceInfo;

import com.rendario.galabasesdk.utils.log.GalaLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 从系统温度文件读取 CPU 温度（摄氏度）
 */
class CpuUtils {

    /**
     * Order matters: an earlier path that yields a valid value hides all later ones.
     */
    private static final String[] CPU_TEMP_FILES = {
            "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp",
            "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp",
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/class/i2c-adapter/i2c-4/4-004c/temperature",
            "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature",
            "/sys/devices/platform/omap/omap_temp_sensor.0/temperature",
            "/sys/devices/platform/tegra_tmon/temp1_input",
            "/sys/kernel/debug/tegra_thermal/temp_tj",
            "/sys/devices/platform/s5p-tmu/temperature",
            "/sys/class/thermal/thermal_zone1/temp",
            "/sys/class/hwmon/hwmon0/device/temp1_input",
            "/sys/devices/virtual/thermal/thermal_zone1/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/thermal/thermal_zone3/temp",
            "/sys/class/thermal/thermal_zone4/temp",
            "/sys/class/hwmon/hwmon0/temp1_input",
            "/sys/devices/platform/s5p-tmu/curr_temp",
    };

    static class CpuTemperatureResult {
        private final int temp;

        CpuTemperatureResult(int temp) {
            this.temp = temp;
        }

        int getTemp() {
            return temp;
        }
    }

    /**
     * 依次尝试已知的温度文件，返回第一个合理的读数；都不可读时返回 null
     */
    static CpuTemperatureResult getCpuTemperature() {
        for (String path : CPU_TEMP_FILES) {
            Integer temp = readTemp(path);
            if (temp != null) {
                return new CpuTemperatureResult(temp);
            }
        }
        return null;
    }

    private static Integer readTemp(String path) {
        File file = new File(path);
        // Checking canRead first skips absent files without throwing or logging.
        if (!file.canRead()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            long value = Long.parseLong(line.trim());
            // 多数设备以千分之一摄氏度记录
            if (Math.abs(value) >= 1000) {
                // Integer division truncates, so 45000 becomes 45 and 1500 becomes 1. A raw 45 is
                // kept as it is, while 999 stays 999 and then fails the range check.
                value = value / 1000;
            }
            // 不在合理范围内的读数视为无效
            if (value > -30 && value < 250) {
                return (int) value;
            }
        } catch (Exception e) {
            // A non-numeric line arrives here as a NumberFormatException; the path is logged at
            // debug level and the loop moves on to the next path.
            GalaLogManager.d("CpuUtils", "读取温度失败 " + path + ": " + e);
        }
        return null;
    }
}
