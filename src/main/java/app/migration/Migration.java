package app.migration;

import v0.d_2;

/**
 * Stores both versions as given; nothing checks that endVersion follows startVersion.
 */
public abstract class Migration {
    public final int startVersion;
    public final int endVersion;

    public Migration(int startVersion, int endVersion) {
        this.startVersion = startVersion;
        this.endVersion = endVersion;
    }

    public abstract void migrate(d_2 database);
}
