/*
 * Immutable entry that pairs a timestamp with a ConfigInfo, and exposes its Dimensions and Flag
 * through SizeProvider.
 */
package com.syteria.name.photo.editor.model;

public class TimedEntry implements SizeProvider {

    public final Dimensions size;
    public final Flag flag;
    public final ConfigInfo config;
    public final long timestamp;

    public TimedEntry(long timestamp, ConfigInfo config, Dimensions size, Flag flag, int x, int y){
        this.timestamp = timestamp;
        this.config = config;
        this.size = size;
        this.flag = flag;
    }

    @Override
    public Dimensions getSize(){
        return size;
    }
    @Override
    public Flag getFlag(){
        return flag;
    }

    public ConfigInfo getConfig(){
        return config;
    }

    public long getTimestamp(){
        return timestamp;
    }

    /**
     * True only when the timestamp is strictly earlier than the given time: a timestamp of 100
     * with 100 passed in gives false, and with 101 it gives true.
     */
    public boolean isOlderThan(long timeWindow) {
        return timestamp < timeWindow;
    }

}
