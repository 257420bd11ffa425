/*
 * Mutable record of one download job whose fields the queue code reads and changes directly. The
 * copy constructor copies every field one by one, so the copy shares string references, but later
 * field changes on either object leave the other unchanged.
 */
package app.download;

public final class DownloadInfo {
    public long bytesDownloaded;
    public String description;
    public String errorMessage;
    public String filePath;
    public boolean removed;
    public String id;
    public double progress;
    public String title;
    public long totalBytes;
    public String url;
    public String thumbnailUrl;
    public String name = "";
    public String type = "";
    /**
     * New jobs start in state 1, the state the worker picks up; isComplete treats 5 as finished.
     */
    public int state = 1;

    public DownloadInfo() {
        String str = "";
        this.errorMessage = str;
    }

    public final boolean isComplete() {
        return this.state == 5;
    }

    public DownloadInfo(DownloadInfo downloadInfo) {
        this.id = downloadInfo.id;
        this.url = downloadInfo.url;
        this.filePath = downloadInfo.filePath;
        this.title = downloadInfo.title;
        this.thumbnailUrl = downloadInfo.thumbnailUrl;
        this.description = downloadInfo.description;
        this.name = downloadInfo.name;
        this.type = downloadInfo.type;
        this.errorMessage = downloadInfo.errorMessage;
        this.bytesDownloaded = downloadInfo.bytesDownloaded;
        this.totalBytes = downloadInfo.totalBytes;
        this.removed = downloadInfo.removed;
        this.state = downloadInfo.state;
        this.progress = downloadInfo.progress;
    }
}
