/*
 * Renders an account summary as label/value rows inside the LinearLayout held in container:
 * server, username, status and, when known, expiry. showAccount clears the container, then calls
 * addRow once per entry, choosing each value's color from the status state. addRow inserts a thin
 * divider before every row but the first. container, server and username are cast without checks,
 * so they must be set before showAccount runs.
 */
package app.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtalix.player.workspace.WorkspaceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.ui.UiStyle;
import app.content.StatusInfo;

public final class AccountPanel {
    public final Context context;
    public boolean open;
    /**
     * Must hold a LinearLayout, since both methods cast it to one.
     */
    public Object container;
    public final Object activity;
    public Object extra;
    public Object server;
    public Object username;
	public AccountPanel(WorkspaceActivity activity) {
	      this.context = activity;
	      this.activity = activity;
   }

   public void showAccount(StatusInfo status, boolean loading) {
      ((LinearLayout)this.container).removeAllViews();
      this.addRow(-656385, "Server", (String)this.server);
      this.addRow(-656385, "Username", (String)this.username);
      if(loading) {
         this.addRow(-6573112, "Status", "Loading...");
      } else if(status == null) {
         this.addRow(-38022, "Status", "Could not load account details");
      } else {
         String message = status.message;
         // An empty server message is shown as Unknown.
         if(message.isEmpty()) {
            message = "Unknown";
         }

         int statusColor;
         // The first color is used only when the account is enabled and the message equals Active,
         // ignoring case; any other combination gets the error color.
         if(status.enabled && "Active".equalsIgnoreCase(message)) {
            statusColor = -10690400;
         } else {
            statusColor = -38022;
         }

         this.addRow(statusColor, "Status", message);
         // Despite the field name, this is compared with the current time divided by 1000, so it
         // is read as epoch seconds; zero or negative means no expiry was sent.
         long expiry = status.timeMillis;
         if(expiry > 0L) {
            long now = System.currentTimeMillis() / 1000L;
            boolean expired;
            if(expiry <= now) {
               expired = true;
            } else {
               expired = false;
            }

            long daysLeft;
            if(expired) {
               daysLeft = 0L;
            } else {
               // Rounds partial days up: 86400 seconds remaining gives 1 + 86399/86400 = 1 day,
               // while 86401 gives 1 + 1 = 2 days.
               daysLeft = 1L + (expiry - now - 1L) / 86400L;
            }

            SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
            // Clamp so the seconds-to-milliseconds conversion cannot overflow.
            if(expiry <= 9223372036854775L) {
               expiry *= 1000L;
            } else {
               expiry = Long.MAX_VALUE;
            }

            // The singular day is used only when exactly one day is left.
            String text = format.format(new Date(expiry)) + (expired?" · expired":" · " + daysLeft + (daysLeft == 1L?" day left":" days left"));
            int expiryColor;
            if(expired) {
               expiryColor = -38022;
            } else if(daysLeft <= 14L) {
               expiryColor = -12452;
            } else {
               expiryColor = -656385;
            }

            this.addRow(expiryColor, "Expires", text);
         } else {
            this.addRow(-6573112, "Expires", "Not provided by the server");
         }

      }
   }

   public void addRow(int color, String label, String value) {
      WorkspaceActivity owner = (WorkspaceActivity)this.activity;
      if(((LinearLayout)this.container).getChildCount() > 0) {
         LinearLayout rows = (LinearLayout)this.container;
         View divider = new View(owner);
         divider.setBackgroundColor(620756991);
         // Full width, with a height of at least one pixel even if 1dp rounds to zero.
         rows.addView(divider, new LinearLayout.LayoutParams(-1, Math.max(1, UiStyle.dpToPxInt(owner, 1.0F))));
      }

      ViewGroup row = UiStyle.verticalLayout(owner);
      UiStyle.setPaddingDp(row, 4.0F, 12.0F, 4.0F, 12.0F);
      row.addView(UiStyle.createLabel(owner, label, 18.0F, 500, -6573112));
      TextView valueView = UiStyle.createLabel(owner, value, 20.0F, 500, color);
      // Long values are cut to three lines and end with an ellipsis.
      valueView.setMaxLines(3);
      valueView.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams params = UiStyle.matchParentParams();
      UiStyle.setMarginsDp(owner, params, 0.0F, 5.0F, 0.0F, 0.0F);
      row.addView(valueView, params);
      ((LinearLayout)this.container).addView(row);
   }

   public AccountPanel(Context context) {
      this.context = context;
      this.activity = Defaults.EMPTY;
   }
}
