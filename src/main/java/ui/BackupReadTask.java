/*
 * Runs twice per import. The first run, on a background thread, reads the picked document and
 * parses it only to validate it. It then posts either an error task or a copy of itself carrying
 * the text to the main thread. The second run drops stale results and hands the text to a restore
 * task, running it now or parking it on the page. The generation and connection key pass unchanged
 * from the first run to the second.
 */
package ui;

import android.net.Uri;

import app.backup.SettingsBackup;
import app.ui.BackupErrorTask;
import app.ui.BackupRestoreTask;
import app.ui.SettingsPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Backup import, after the document was picked. On its own thread it reads the document (at most
 * 8 MB) and validates it; then, on the main thread, it shows the restore confirmation
 * (BackupRestoreTask 0), or keeps it as the page's pending action while the page is not shown.
 * A document that cannot be read or is not a valid backup reports BackupErrorTask.
 */
public final class BackupReadTask implements Runnable {
    /**
     * Equals 8,388,608 bytes; a document larger than this fails the read.
     */
    public static final int MAX_BYTES = 8 * 1024 * 1024;

    public final SettingsPage page;
    public final Uri uri;
    public final SettingsBackup backup;
    public final long generation;
    public final String connectionKey;
    /** The document's text once read; null for the reading step. */
    public final String text;

    public BackupReadTask(SettingsPage page, Uri uri, SettingsBackup backup, long generation, String connectionKey) {
        this(page, uri, backup, generation, connectionKey, null);
    }

    public BackupReadTask(SettingsPage page, Uri uri, SettingsBackup backup, long generation, String connectionKey, String text) {
        this.page = page;
        this.uri = uri;
        this.backup = backup;
        this.generation = generation;
        this.connectionKey = connectionKey;
        this.text = text;
    }

    @Override
    public void run() {
        // text decides the phase. The five-argument constructor leaves it null, and the copy
        // posted below always carries a non-null string from readDocument, so only that copy takes
        // the second branch.
        if (text == null) {
            String read;
            try {
                read = readDocument();
                // The parsed result is discarded. Parsing only proves the text is a valid backup,
                // and any exception from it or from the read leads to the error task.
                SettingsBackup.parseBackup(read);
            } catch (Exception e) {
                page.activity.runOnUiThread(new BackupErrorTask(page, generation));
                return;
            }
            // The second phase reads and writes page state, so it is posted to the main thread
            // rather than run here.
            page.activity.runOnUiThread(new BackupReadTask(page, uri, backup, generation, connectionKey, read));
            return;
        }
        // A newer import request, or a page that was closed, drops this one.
        if (page.released || generation != page.importGeneration) {
            return;
        }
        // The text, connection key and backup are handed on together, and the 0 selects the
        // confirmation the class comment names.
        BackupRestoreTask confirm = new BackupRestoreTask(page, connectionKey, backup, text, 0);
        if (page.active) {
            confirm.run();
        } else {
            // While the page is not active, the confirmation waits in the single pendingAction
            // slot instead of running; a later assignment overwrites it.
            page.pendingAction = confirm;
        }
    }

    public String readDocument() throws IOException {
        try (InputStream input = page.activity.getContentResolver().openInputStream(uri)) {
            // A null stream is treated like a failed read and ends in the error task.
            if (input == null) {
                throw new IOException("No document");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[64 * 1024];
            // The size check runs after each chunk, so up to one 64 KB buffer past the limit can
            // be held before the exception. A document of exactly 8 MB passes.
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                if (out.size() > MAX_BYTES) {
                    throw new IOException("Backup too large");
                }
            }
            // Bytes are decoded as UTF-8 only after the whole document is collected, so multi-byte
            // characters split across buffer reads still decode correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
