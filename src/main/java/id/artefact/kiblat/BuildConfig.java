package id.artefact.kiblat;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
