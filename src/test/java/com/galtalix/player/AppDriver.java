/*
 * Runs WorkspaceActivity under Robolectric as a user would: starting and restarting it, signing
 * in, returning picker results, waiting for conditions, and finding or clicking views by visible
 * text. All waiting goes through step, which advances the main looper and sleeps the same span of
 * real time. This lets requests to the stub server on other threads finish and post back. Lookups
 * search the top overlay before the window, so a dialog wins over what lies beneath. Call start or
 * startSignedIn before any lookup, and close the driver to destroy the activity and stop the
 * server.
 */
package com.galtalix.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.AndroidKeyStoreStandIn;
import stubs.XtreamServer;

/**
 * Test helper: runs the app as its users do under Robolectric, against the stub Xtream server, and finds and clicks
 * views by their text.
 */
public final class AppDriver implements AutoCloseable {
    /**
     * Tests change its catalogue and failure settings directly.
     */
    public final XtreamServer server;
    /**
     * Null until start; activity is replaced on every start.
     */
    public ActivityController<WorkspaceActivity> controller;
    public WorkspaceActivity activity;

    public AppDriver() throws Exception {
        // Each test is a fresh install, but the process-wide singletons outlive a Robolectric test.
        app.download.DownloadQueue.instance = null;
        app.content.NetworkClient.instance = null;
        AndroidKeyStoreStandIn.install();
        server = new XtreamServer(new File("stubs/xtream"));
    }

    /** Starts WorkspaceActivity (create, start, resume, visible) and lets it settle. */
    public WorkspaceActivity start() {
        controller = Robolectric.buildActivity(WorkspaceActivity.class).setup();
        activity = controller.get();
        // 500 ms lets work posted during startup run.
        settle(500);
        return activity;
    }

    /** Ends the activity as the system does and starts a new one in the same process. */
    public WorkspaceActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** Fills the sign-in dialog with the server's address and the given login and presses Sign in. */
    public void signIn(String username, String password) {
        // fields() reads only the overlay layer, so waiting for four fields means the dialog is
        // built; the fields are name, address, username and password, in that order.
        await("the sign-in dialog", () -> fields().size() >= 4);
        List<EditText> fields = fields();
        fields.get(0).setText("Demo");
        fields.get(1).setText(server.baseUrl());
        fields.get(2).setText(username);
        fields.get(3).setText(password);
        click("Sign in");
    }

    /** Starts the app and signs in with the server's own account, waiting until the library is loaded. */
    public WorkspaceActivity startSignedIn() {
        start();
        signIn(server.username(), server.password());
        // The dialog closing as well as the connection is awaited, so no overlay remains for the
        // test's first lookups.
        await("signed in", () -> activity.isConnected() && activity.overlayStackItems.isEmpty());
        return activity;
    }

    /**
     * The user picked a document in the picker the app opened for requestCode: the activity stops, starts again, gets
     * the result with the document's file Uri and resumes, in the order Android uses.
     */
    public void returnFromPicker(int requestCode, File document) {
        // The activity is stopped and restarted before onActivityResult, and resumed after it, in
        // Android's order.
        controller.pause().stop();
        controller.restart();
        activity.onActivityResult(requestCode, android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(document)));
        controller.resume();
        settle(100);
    }

    public List<EditText> fields() {
        return views(activity.overlayLayer, EditText.class);
    }

    /** Runs the main looper, with the clock moving in step with real time, until the condition holds (15 s at most). */
    public void await(String what, BooleanSupplier condition) {
        // Wall-clock deadline; a condition that already holds returns without running the looper.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; the screen shows:\n" + screen());
            }
            step();
        }
    }

    /**
     * Steps for the given wall time whatever the app is doing; clicks use it to let effects land.
     */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        // Runs tasks due within 20 ms of looper time, then sleeps 20 ms of real time, so
        // background work keeps pace with the clock.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The texts (or hints of empty fields) of the visible views, one a line. */
    public String screen() {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts (or hints of empty fields) of the visible views under root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        for (TextView view : views(root, TextView.class)) {
            // An empty field falls back to its hint, so a blank form still shows its labels;
            // whitespace-only texts are left out.
            CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
            if (text != null && text.toString().trim().length() > 0) {
                out.append(text).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Matching is exact: "Long 4" does not match "Long 40".
     */
    public boolean shows(String text) {
        return find(text) != null;
    }

    /** The visible view whose text or content description is the given one, searching the top overlay first. */
    public View find(String text) {
        return find(text, false);
    }

    /** As find(text), or only among views that are clickable themselves. */
    public View find(String text, boolean clickable) {
        ViewGroup overlay = activity.overlayLayer;
        // Only the overlay layer's last child is searched first, so a covered dialog is skipped;
        // if nothing matches there, the whole window is searched, overlays included.
        if (overlay != null && overlay.getChildCount() > 0) {
            View found = find(overlay.getChildAt(overlay.getChildCount() - 1), text, clickable);
            if (found != null) {
                return found;
            }
        }
        return find(activity.getWindow().getDecorView(), text, clickable);
    }

    public static View find(View root, String text, boolean clickable) {
        // A hidden view and all its children are skipped; the search is depth-first and returns
        // the first match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if ((text.contentEquals(root.getContentDescription() == null ? "" : root.getContentDescription())
                || root instanceof TextView && text.contentEquals(((TextView) root).getText()))
                && (!clickable || root.isClickable())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, clickable);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the view showing the text (or its content description), preferring one that is clickable itself, else the
     * nearest clickable view above it, then lets the app settle.
     */
    public void click(String text) {
        // A button whose own text matches is preferred over a label with the same words; a label
        // leads, through the loop, to its nearest clickable ancestor, or to the topmost view if
        // none is clickable.
        View view = find(text, true);
        if (view == null) {
            view = find(text, false);
        }
        if (view == null) {
            throw new AssertionError("No view shows \"" + text + "\"; the screen shows:\n" + screen());
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(100);
    }

    /** Clicks the workspace's own navigation entry (TV sidebar or phone tab rail) of that name, then lets the app settle. */
    public void clickNav(String name) {
        // Searching only the sidebar keeps a page heading with the same name out of the match.
        find(activity.sidebarLayout, name, true).performClick();
        settle(100);
    }

    /** Long-presses the view showing the text (or the nearest long-clickable view above it), then lets the app settle. */
    public void longClick(String text) {
        View view = find(text);
        // Climbs from the match to the nearest long-clickable view; reaching the root without one
        // fails with the screen text.
        while (view != null && !view.isLongClickable()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("Nothing to long-press at \"" + text + "\"; the screen shows:\n" + screen());
        }
        view.performLongClick();
        settle(100);
    }

    /**
     * Visible views of the type in depth-first order; hidden subtrees are pruned.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }

    @Override
    public void close() {
        if (controller != null) {
            // The activity is torn down only if it was started; the server is always closed.
            controller.pause().stop().destroy();
        }
        server.close();
    }
}
