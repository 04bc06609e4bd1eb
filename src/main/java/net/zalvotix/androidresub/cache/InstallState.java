/*
 * Holds one installed flag; equality and hash depend on that flag alone, so two instances with the
 * same value compare equal and hash alike.
 */
package net.zalvotix.androidresub.cache;

import java.util.Objects;

public class InstallState {
    boolean installed;

    public InstallState(boolean installed) {
        this.installed = installed;
    }


    public boolean isInstalled() {
        return installed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InstallState that = (InstallState) o;
        return installed == that.installed;
    }

    @Override
    public int hashCode() {
        return Objects.hash(installed);
    }
}
