/*
 * Gathers hardware figures for the info screens, building on the device-info library's DeviceInfo.
 * RAM and external storage come from the library's Memory model and are scaled to MiB by
 * bytesToMB. Available RAM comes from ActivityManager, and CPU clock speeds are read from per-core
 * sysfs files. Partition sizes come from StatFs in raw bytes, which humanReadableByteCountBin can
 * turn into text. Both constructors keep the Context and a Memory; only the two-argument one
 * stores the Activity.
 */
package com.dranonor.devicesettings.info;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.an.deviceinfo.device.DeviceInfo;
import com.an.deviceinfo.device.model.Memory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class DeviceInformation extends DeviceInfo {

    private Context context;
    private Activity activity;
    private Memory memory;

    public DeviceInformation(Context context, Activity activity) {
        super(context);
        this.context = context;
        this.activity = activity;
        memory = new Memory(context);

    }

    public DeviceInformation(Context context) {
        super(context);
        this.context = context;
        memory = new Memory(context);
    }



    public long totalExternalMemory() {
        return bytesToMB(memory.getTotalExternalMemorySize());
    }


    public long availableExternalMemory() {
        return bytesToMB(memory.getAvailableExternalMemorySize());


    }


    /**
     * Integer division by 1024*1024 truncates: 3221225472 bytes gives 3072, and anything under 1
     * MiB gives 0.
     */
    public long bytesToMB(long bytes) {
        return bytes / (1024 * 1024);
    }

    public long getTotalRam() {

        return bytesToMB(memory.getTotalRAM());
    }


    /**
     * Needs the Activity from the two-argument constructor, since the service is looked up on it;
     * the result is in MiB, like getTotalRam.
     */
    public long getAvailableRam() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;

        return availableMegs;
    }

    /**
     * Integer percentage that rounds down, e.g. 45 of 120 gives 4500/120 = 37; a zero total
     * returns 30 instead of dividing.
     */
    public int calculatePercentage(int value, int total) {
        if (total != 0) {
            return (value * 100) / total;
        }
        return 30;


    }

    public long calculateLongPercentage(long value, long total) {
        if (total !=0){
            return (value*100)/total;
        }
        return 30;
    }


    /**
     * Reads the core's current clock from sysfs in kHz and converts it to whole MHz, e.g. 1804800
     * gives 1804. A missing file, an empty file or unparsable text leaves the result at 0.
     */
    public int getFrequencyOfCore(int coreNum) {
        int frequency = 0;
        RandomAccessFile reader;
        //read current frequency
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + coreNum + "/" + "cpufreq/scaling_cur_freq", "r");
            String line = reader.readLine();
            reader.close();
            double kHz = Double.parseDouble(line);
            double mHz = kHz / 1000.0;
            frequency = (int) mHz;
            System.out.println(frequency + "----------------------------------------------------");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frequency;
    }

    public int getMaxCpuFrequency(int coreNum) {

        int frequency = 0;
        RandomAccessFile reader;
        //read max frequency of core
        try {
            reader = new RandomAccessFile("/sys/devices/system/cpu/cpu" + coreNum + "/" + "cpufreq/cpuinfo_max_freq", "r");
            String line = reader.readLine();
            reader.close();
            double kHz = Double.parseDouble(line);
            double mHz = kHz / 1000;
            frequency = (int) mHz;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return frequency;
    }


    /**
     * Returns raw bytes, unlike the MiB-scaled memory methods.
     */
    public long getTotalStorageInfo(String path){
        StatFs statFs = new StatFs(path);
        return statFs.getTotalBytes();
    }

    public long getUsedStorageInfo(String path){
        StatFs statFs = new StatFs(path);
        // Used space is the total minus the bytes StatFs reports as available to apps.
        long usedStorage = statFs.getTotalBytes() - statFs.getAvailableBytes();
        return usedStorage;
    }


    public long getTotalOsStorage(){
        // Measures the partition holding the system root directory.
        return getTotalStorageInfo(Environment.getRootDirectory().getPath());
    }

    public long getUsedOsStorage(){
        return getUsedStorageInfo(Environment.getRootDirectory().getPath());
    }

    public String humanReadableByteCountBin(long bytes) {
        // Long.MIN_VALUE has no positive counterpart, so it is clamped to MAX_VALUE before the
        // magnitude checks.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        // Each pass shifts value down by 10 bits and advances the unit letter. For 1536 bytes the
        // first test fails, so the unit stays K and the format gives 1.5 KB.
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        value *= Long.signum(bytes);
        return String.format("%.1f %cB", value / 1024.0, ci.current());
    }

}
