/*
 * Each constant names one workspace section; adding one needs a matching case wherever openSection
 * switches on ordinal().
 */
package app.ui;

/**
 * The workspace sections. WorkspaceActivity.openSection switches on ordinal(), so the constants
 * stay in this order; LIVE, VOD and SERIES are stored by name() as the last section.
 */
public enum SectionType {
    DASHBOARD,
    SOURCES,
    FAVORITES,
    RECENT,
    VOD,
    LIVE,
    SERIES,
    RECENTLY_ADDED,
    SEARCH,
    SETTINGS,
    DOWNLOADS
}
