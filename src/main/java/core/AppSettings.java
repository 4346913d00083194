package core;

/**
 * Per-activity settings hook (AC.appSettings).
 */
public class AppSettings {
}
