// Stand-in for SpotsDialog 1.x (dmax.dialog; its Builder is not served here): a plain progress
// android.app.AlertDialog, a spinning ProgressBar under the message.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog {

    public static class Builder {
        private Context context;
        private int themeId;
        private String message;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTheme(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialog build() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);
            return builder.setMessage(message)
                    .setView(new ProgressBar(builder.getContext()))
                    .create();
        }
    }
}
