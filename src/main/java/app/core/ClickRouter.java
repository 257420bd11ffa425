/*
 * A single click listener whose integer kind, fixed at construction, picks one of nine behaviours
 * and the type the stored target is cast to. Kinds 0 to 4 drive the player control view: they
 * toggle full screen, reset audio or text track selection, navigate the settings menu and run the
 * overflow animations. Kind 5 toggles password visibility in a search form. Kinds 6 to 8 build a
 * clear-history confirmation overlay, open the VOD section or show an item's action menu. Any
 * other kind forwards the click to a FrameLayout target, and a target of the wrong type makes the
 * cast throw ClassCastException.
 */
package app.core;

import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.R;
import com.galtalix.player.data.XtreamContentType;
import com.galtalix.player.workspace.WorkspaceActivity;

import app.content.LibraryItem;
import app.content.WatchProgress;
import app.ui.CategoryLoader;
import app.ui.DetailAction;
import app.ui.ContentDetailPage;
import app.ui.EpisodeActionRunnable;
import app.ui.FavoritesSection;
import app.ui.FlowLayout;
import app.ui.SectionType;
import app.ui.SearchFormBuilder;
import app.ui.UiStyle;
import app.ui.WorkspaceAction;
import app.ui.XtreamHomePage;
import app.util.AudioUtil;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;

public final class ClickRouter implements View.OnClickListener {
	/**
	 * Selects the branch in onClick; 0 to 8 have their own branches and every other value takes
	 * the default branch.
	 */
	public final int kind;
	/**
	 * Cast on every click to the type its kind expects; the constructor does not check this.
	 */
	public final Object target;

	public ClickRouter(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
		case 0:
			BundledControlView owner = (BundledControlView) this.target;
			// Passes the negated current flag, so each click flips between full screen and normal.
			owner.updateIsFullScreen(!owner.isFullScreen);
			break;
		case 1:
			BundledControlView paneA = ((TrackSelectionAdapter) this.target).controlView;
			Player quality = paneA.player;
			// With no player, or when it cannot set track selection parameters, the click does nothing
			// and the settings window stays open.
			if (quality != null && quality.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
				TrackSelectionParameters overrides = paneA.player.getTrackSelectionParameters();
				Player control = paneA.player;
				// Assumes the player's parameters are DefaultTrackSelector.Parameters; any other
				// implementation throws ClassCastException here.
				DefaultTrackSelector.Parameters params = (DefaultTrackSelector.Parameters) overrides;
				// getClass() throws NullPointerException if the parameters are null, before
				// buildUpon is reached.
				params.getClass();
				// The builder starts from the current parameters; only the audio track settings
				// change before the player applies them.
				DefaultTrackSelector.Parameters.Builder builder = params.buildUpon();
				// Removing audio overrides and re-enabling the audio type hands audio track choice
				// back to the selector's automatic rules.
				builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
				builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
				TrackSelectionParameters chosen = builder.build();
				control.setTrackSelectionParameters(chosen);
				SettingsAdapter reel = paneA.settingsAdapter;
				String labelA = paneA.getResources().getString(R.string.exo_track_selection_auto);
				// Entry 1 of subTexts now shows the auto label, so the menu matches what was applied.
				reel.subTexts[1] = labelA;
				// The window closes only after the new parameters are applied and the label is
				// updated.
				paneA.settingsWindow.dismiss();
			}
			break;
		case 2:
			SettingViewHolder owner2 = (SettingViewHolder) this.target;
			BundledControlView playerB = owner2.controlView;
			// The clicked row's position decides which list opens.
			int choice = owner2.rowPosition();
			View button = playerB.settingsButton;
			// Choices 0 and 1 open a further list anchored to the settings button; any other choice
			// only dismisses the settings window.
			if (choice == 0) {
				PlaybackSpeedAdapter queried = playerB.playbackSpeedAdapter;
				// Throws NullPointerException here if the control view has no settings button,
				// before the window is shown.
				button.getClass();
				playerB.displaySettingsWindow(queried, button);
			} else if (choice == 1) {
				TrackSelectionAdapter data = playerB.audioTrackAdapter;
				button.getClass();
				playerB.displaySettingsWindow(data, button);
			} else {
				playerB.settingsWindow.dismiss();
			}
			break;
		case 3:
			BundledControlView paneB = ((TrackSelectionAdapter) this.target).controlView;
			Player quality2 = paneB.player;
			if (quality2 != null && quality2.isCommandAvailable(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
				TrackSelectionParameters overrides = paneB.player.getTrackSelectionParameters();
				Player control = paneB.player;
				DefaultTrackSelector.Parameters params = (DefaultTrackSelector.Parameters) overrides;
				params.getClass();
				DefaultTrackSelector.Parameters.Builder builder = params.buildUpon();
				builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
				// With every selection flag except forced ignored, the selector only picks text
				// tracks flagged forced, so ordinary subtitles turn off.
				builder.setIgnoredTextSelectionFlags(~C.SELECTION_FLAG_FORCED);
				TrackSelectionParameters chosen = builder.build();
				control.setTrackSelectionParameters(chosen);
				paneB.settingsWindow.dismiss();
			}
			break;
		case 4:
			ControlViewLayoutManager owner3 = (ControlViewLayoutManager) this.target;
			// resetHideCallbacks() runs for every click, even when the id matches neither overflow
			// button.
			owner3.resetHideCallbacks();
			// Any other clicked id gets only the hide-callback reset above.
			if (v.getId() == R.id.exo_overflow_show) {
				owner3.overflowShowAnimator.start();
			} else if (v.getId() == R.id.exo_overflow_hide) {
				owner3.overflowHideAnimator.start();
			}
			break;
		case 5:
			SearchFormBuilder c = (SearchFormBuilder) this.target;
			android.text.method.TransformationMethod current = c.passwordField.getTransformationMethod();
			EditText pwA = c.passwordField;
			// An active PasswordTransformationMethod means the text is masked, so the branch
			// unmasks it; any other method, or none, masks it again.
			if (current instanceof PasswordTransformationMethod) {
				pwA.setTransformationMethod(null);
			} else {
				pwA.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			// Puts the cursor after the last character once the transformation has changed.
			pwA.setSelection(pwA.getText().length());
			break;
		case 6:
			FavoritesSection section = (FavoritesSection) this.target;
			WorkspaceActivity activityA = section.activity;
			WorkspaceActivity activityB = section.hostActivity;
			// Mode 1 gives the favorites wording; any other value gives the recently viewed
			// wording.
			int tabMode = section.mode;
			LinearLayout column = UiStyle.verticalLayout(activityB);
			column.setBackground(
					UiStyle.solidRoundedDrawable(activityB, -15592682, 28.0f));
			UiStyle.setPaddingDp(column, 24.0f, 24.0f, 24.0f, 18.0f);
			column.addView(UiStyle.createLabel(activityB, tabMode == 1 ? "Clear favorites?" : "Clear recently viewed?",
					20.0f, 600, -656385));
			TextView desc = UiStyle.createLabel(activityB,
					"This removes all items for the current connection, including hidden results.", 13.5f, 400,
					-6573112);
			android.widget.LinearLayout.LayoutParams descP = UiStyle.matchParentParams();
			UiStyle.setMarginsDp(activityB, descP, 0.0f, 12.0f, 0.0f, 0.0f);
			column.addView(desc, descP);
			// Phone layouts get a FlowLayout and others a horizontal row; Gravity.END aligns
			// either one to the end.
			LinearLayout buttonsA = activityA.isPhoneLayout() ? new FlowLayout(activityB) : UiStyle.horizontalRow(activityB);
			buttonsA.setGravity(Gravity.END);
			View cancel = activityA.createSecondaryButton("Cancel", new WorkspaceAction(activityA, 0));
			AudioUtil.markFocusable(activityB, cancel);
			android.widget.LinearLayout.LayoutParams cancelP = UiStyle.wrapContentParams();
			UiStyle.setMarginsDp(activityB, cancelP, 0.0f, 0.0f, 8.0f, 0.0f);
			buttonsA.addView(cancel, cancelP);
			// The clearing work is delegated to a CategoryLoader of kind 1 on this section; Cancel
			// uses a WorkspaceAction of kind 0.
			TextView clear = activityA.createPrimaryButton("Clear", new CategoryLoader(section, 1));
			AudioUtil.markFocusable(activityB, clear);
			buttonsA.addView(clear);
			android.widget.LinearLayout.LayoutParams buttonsPA = UiStyle.matchParentParams();
			UiStyle.setMarginsDp(activityB, buttonsPA, 0.0f, 22.0f, 0.0f, 0.0f);
			column.addView(buttonsA, buttonsPA);
			activityA.showOverlay(column, 440.0f, null);
			// Focus is requested after the overlay is shown, so it starts on Cancel rather than
			// Clear.
			cancel.requestFocus();
			break;
		case 7:
			XtreamHomePage homeA = (XtreamHomePage) this.target;
			WorkspaceActivity workspaceA = homeA.workspaceActivity;
			workspaceA.openSection(SectionType.VOD);
			break;
		case 8:
			ContentDetailPage page = (ContentDetailPage) this.target;
			WorkspaceActivity workspaceB = page.activity;
			LinearLayout menu = workspaceB.createMenuContainer();
			LibraryItem item = page.item;
			XtreamContentType type = item.type;
			// For a series the actions target the episode from findNextEpisode, which may be null;
			// other types use the item itself.
			LibraryItem action = type == XtreamContentType.SERIES ? page.findNextEpisode() : item;
			// With no action target there is no lookup, so the restart and clear rows are skipped.
			WatchProgress progressA = action == null ? null
					: workspaceB.progressStore.findProgress(action.type, action.id);
			// A movie with an in-progress saved position, for example, gets "Start from beginning"
			// and "Clear saved progress" rows.
			if (progressA != null && progressA.isInProgress()) {
				workspaceB.addMenuRow(menu,
						type == XtreamContentType.SERIES ? "Restart current episode" : "Start from beginning",
						"replay", false, new EpisodeActionRunnable(page, action, 2));
				workspaceB.addMenuRow(menu,
						type == XtreamContentType.SERIES ? "Clear current episode progress" : "Clear saved progress",
						"clear", false, new EpisodeActionRunnable(page, action, 3));
			}
			// The external player row needs a concrete target, so a series without a next episode
			// omits it.
			if (action != null) {
				workspaceB.addMenuRow(menu, "Open in external player", "open_in_new", false,
						new EpisodeActionRunnable(page, action, 4));
			}
			// Favorites membership is checked for the shown item, never the episode, using the
			// item's type and id.
			workspaceB.addMenuRow(menu,
					workspaceB.favoritesStore.containsId(type, item.id) ? "Remove from favorites" : "Add to favorites",
					"favorite_border", false, new DetailAction(page, 4));
			workspaceB.addMenuRow(menu, "Remove from recently viewed", "history", false,
					new DetailAction(page, 3));
			// The menu appears anchored to the clicked view.
			workspaceB.showAnchoredPopup(v, menu);
			break;
		default:
			// Every kind without its own branch re-dispatches the click to the target's own
			// listener through performClick().
			FrameLayout chromeA = (FrameLayout) this.target;
			chromeA.performClick();
		}
	}

}
