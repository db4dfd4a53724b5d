package t3.utils.settings;

import com.google.common.collect.Maps;

import java.util.Map;

import t3.utils.ThrowingSupplier;

/**
 * Settings map that discards writes, returns "" for any key, and runs tasks directly.
 */
class NoOpSettings extends SettingsMap {

    @Override
    public void put(String str1, String str2) {
    }

    @Override
    public String get(String str) {
        return "";
    }


    @Override
    public void remove(String str) {
    }

    @Override
    void clear() {
    }

    @Override
    public Map toMap() {
        return Maps.newHashMap();
    }

    @Override
    public Object execute(ThrowingSupplier runnable) throws Throwable {
        return runnable.get();
    }
}
