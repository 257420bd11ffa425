/*
 * Wraps one SharedPreferences file chosen by the constructor: the server file, the kind 1
 * update-state file, or the workspace file. Opening the server file drops any stored host override
 * and PIN keys. Host methods resolve the active server from a user host or the owner host list.
 * Update methods stage removals on an Editor, then commit synchronously and throw if the write
 * fails.
 */
package app.content;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.StreamUrlBuilder;

import com.galtalix.player.workspace.WorkspaceActivity;

import hosts.HostList;

import java.util.Collections;
import java.util.List;

public final class ServerPrefs {
   public final SharedPreferences prefs;

   public ServerPrefs(Context context, int kind) {
      SharedPreferences store;
      switch(kind) {
      case 1:
         store = context.getSharedPreferences("galtalix_ota_v1", 0);
         break;
      default:
         store = context.getApplicationContext().getSharedPreferences("ztv_server", 0);
      }

      this.prefs = store;
      // Kind 1 keeps its file as is. Other kinds remove the four keys only when at least one is
      // present, so no write happens otherwise.
      if (kind != 1) {
         // clear host override and PIN state
         if (store.contains("host_override") || store.contains("pin_hash") || store.contains("pin_failed_count") || store.contains("pin_last_failed_at")) {
            store.edit().remove("host_override").remove("pin_hash").remove("pin_failed_count").remove("pin_last_failed_at").apply();
         }
      }

   }

   /**
    * Only stages removals; nothing is saved until the caller commits the editor.
    */
   public static void clearPendingUpdate(SharedPreferences.Editor editor) {
      editor.remove("pending_from").remove("pending_build").remove("pending_version").remove("session");
   }

   public static void commitOrThrow(SharedPreferences.Editor editor) {
      if (!editor.commit()) {
         throw new IllegalStateException("Could not save update state.");
      }
   }

   public ServerPrefs(WorkspaceActivity activity) {
      this.prefs = activity.getSharedPreferences("ztv_workspace", 0);
   }

   /**
    * A non-empty normalized user_host wins outright. Otherwise the owner host list is resolved
    * around active_owner_host and its first entry is used, or an empty string when the list is
    * empty.
    */
   public String resolveHost() {
      SharedPreferences store = this.prefs;
      String userHost = android.support.v4.media.session.AppHelpers.normalizeAddress(store.getString("user_host", ""));
      List hosts;
      if (!userHost.isEmpty()) {
         hosts = Collections.singletonList(userHost);
      } else {
         hosts = HostList.resolve(store.getString("active_owner_host", ""), OwnerHosts.all);
      }

      String host;
      if (hosts.isEmpty()) {
         host = "";
      } else {
         host = (String)hosts.get(0);
      }

      return host;
   }

   public void declineUpdate(boolean decline) {
      SharedPreferences store = this.prefs;
      SharedPreferences.Editor editor = store.edit();
      if (decline) {
         // Records the pending build as declined before the clear, since clearing removes
         // pending_build.
         editor.putInt("declined", store.getInt("pending_build", 0));
      }

      clearPendingUpdate(editor);
      commitOrThrow(editor.putBoolean("failure", true));
   }

   public void setActiveOwnerHost(String host) {
      SharedPreferences store = this.prefs;
      // Ignored while a user host is set; a host is stored only if resolving the list around it
      // returns that host.
      if (android.support.v4.media.session.AppHelpers.normalizeAddress(store.getString("user_host", "")).isEmpty()) {
         String normalized = StreamUrlBuilder.normalizeHost(host);
         if (HostList.resolve(normalized, OwnerHosts.all).contains(normalized)) {
            store.edit().putString("active_owner_host", normalized).apply();
         }
      }
   }

   /**
    * Returns a label such as 2.1 · Build 42 only when build equals pending_build, pending_build
    * exceeds pending_from, and the signature matches the fixed digest. With no pending build it
    * returns null. A build newer than the pending one also clears the pending state synchronously.
    */
   public String pendingUpdateLabel(String signature, int build) {
      SharedPreferences store = this.prefs;
      int pendingBuild = store.getInt("pending_build", 0);
      if (pendingBuild == 0) {
         return null;
      } else if (build == pendingBuild && pendingBuild > store.getInt("pending_from", 0) && "fd862ede2edc703ce6843c25ba87743a277ffd46408e0ebef85f0403bae86c53".equals(signature)) {
         StringBuilder label = new StringBuilder();
         String version = store.getString("pending_version", "1.0.0");
         label.append(version);
         label.append(" · Build ");
         label.append(build);
         return label.toString();
      } else {
         if (build > pendingBuild) {
            SharedPreferences.Editor editor = store.edit();
            clearPendingUpdate(editor);
            commitOrThrow(editor);
         }

         return null;
      }
   }

   public void saveString(String key, String value) {
      this.prefs.edit().putString(key, value).apply();
   }

   public void setUserHost(String host) {
      String normalized = android.support.v4.media.session.AppHelpers.normalizeAddress(host);
      // Input that normalizes to empty leaves the stored host unchanged.
      if (!normalized.isEmpty()) {
         normalized.equals(this.resolveHost());
         this.prefs.edit().putString("user_host", normalized).apply();
      }
   }
}
