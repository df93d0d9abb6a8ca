/*
 * Builds and shows a modal dialog with a centred custom title, an HTML message and one dismiss
 * button, all from a single static call.
 */
package system.security;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

public class Update {
		
	// Shows a non-cancelable notice dialog whose message links can be tapped.
	public static void SoundEnable(Context ctx) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Passed to setCustomTitle, this view replaces the default title, so its padding, centring
		// and text size apply.
		TextView title = new TextView(ctx);
			title.setText(Html.fromHtml("🔔 <b><u>WARNING</u></b> 🔔"));
			title.setPadding(10, 10, 10, 10);
			title.setGravity(Gravity.CENTER);
            title.setTextSize(20);
	 // Anchor tags become link spans, but taps reach them only after the movement method is set
	 // below.
	 builder.setMessage(Html.fromHtml("" +
                "<br/><font color=green>☆</font><font color=white>☆</font><font color=red>☆</font> MOD by <font color=red><a href=https://forum.modsite.example/members/modder.1>MODDER</a></font> <font color=green>☆</font><font color=white>☆</font><font color=red>☆</font><br/>" +
                "<br/>This mod apk file is provided by Modder, only for Modsite.example users! If you downloaded it from other sources, please uninstall it immediately because it will damage your device as other sites inject malicious code, and visit modsite.example to download the genuine mod apk file!<br/>" +
                "<br/><b>Want more awesome mods?<br/><br/><font color=#5FC71B><a href=https://forum.modsite.example>Tap here to visit modsite.example!</a></font><br/></b>"));
			// Back presses and outside taps won't close it; only the button does.
			builder.setCancelable(false);
	         // A null listener still dismisses the dialog on tap.
	         builder.setPositiveButton(Html.fromHtml("<b>I downloaded it at Modsite.example ☺</b>"), null);
            builder.setCustomTitle(title);
	// show() runs before findViewById because the message view exists only once the dialog is
	// shown; earlier, the casts below would throw.
	AlertDialog alert = builder.create();
	                    alert.show();
	((TextView) alert.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	((TextView) alert.findViewById(android.R.id.message)).setMovementMethod
			(LinkMovementMethod.getInstance());

    }
	}
