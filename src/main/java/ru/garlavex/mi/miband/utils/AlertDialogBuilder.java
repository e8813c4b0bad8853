/*
 * Builds one-time prompts about the companion chat app, each guarded by its own boolean flag in
 * the "PREFS_BLE" preferences. While its flag is unset, a method returns a dialog that cannot be
 * dismissed by back press or an outside tap; once the flag is set, it returns null. Both buttons
 * set the flag, so each prompt can be answered only once. Callers must check for null and call
 * show themselves, because the dialog is only created here.
 */
package ru.garlavex.mi.miband.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import ru.garlavex.mi.miband.R;

public class AlertDialogBuilder {

    /**
     * Offers to open the chat app's store page; returns null once the user has answered this
     * prompt before.
     */
    public static AlertDialog showInstallMIBANDCHATAPPDialog(final Context context) {
        final AlertDialog dialog;

        final SharedPreferences sp = context.getSharedPreferences("PREFS_BLE", Context.MODE_PRIVATE);
        if (!sp.getBoolean("TRIGGER_MI_BAND_CHAT_APP_IS_INSTALLED", false)) {
            // Установка не была предложена ни разу, предлагаем
            AlertDialog.Builder builderMiBand = new AlertDialog.Builder(context);
            builderMiBand.setTitle(
                    R.string.install_mi_chat_app_title)
                    .setMessage(R.string.miband_chat_app_dealogbox_message_to_install)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .setPositiveButton(R.string.miband_chat_app_dealogbox_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The flag is written before launching, so even if no app can
                                    // handle the link and startActivity throws, the prompt is
                                    // still marked as offered.
                                    sp.edit().putBoolean("TRIGGER_MI_BAND_CHAT_APP_IS_INSTALLED", true).apply();

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // A plain ACTION_VIEW on a web link opens the store app if
                                    // present, or else a browser.
                                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ru.garlavex.mi.chat"));
                                    context.startActivity(intent);

                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(R.string.miband_chat_app_dealogbox_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining also sets the flag, so the prompt does not come
                                    // back after a refusal.
                                    sp.edit().putBoolean("TRIGGER_MI_BAND_CHAT_APP_IS_INSTALLED", true).apply();
                                    dialog.cancel();
                                }
                            });

            // create only builds the dialog; showing it is left to the caller.
            dialog = builderMiBand.create();
        } else { dialog = null; }
        return dialog;
    }

    /**
     * Offers to launch the installed chat app for its first setup, using a separate flag from the
     * install prompt.
     */
    public static AlertDialog showConfigureMIBANDAPPDialog(final Context context) {
        final AlertDialog dialog;

        final SharedPreferences sp = context.getSharedPreferences("PREFS_BLE", Context.MODE_PRIVATE);
        if (!sp.getBoolean("TRIGGER_MI_BAND_CHAT_APP_IS_CONFIGURED", false)) {
            // Первая настройка не была предложена, предлагаем
            AlertDialog.Builder builderMiBand = new AlertDialog.Builder(context);
            builderMiBand.setTitle(
                    R.string.configure_mi_chat_app_title)
                    .setMessage(R.string.miband_chat_app_dealogbox_message_to_configure)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .setPositiveButton(R.string.miband_chat_app_dealogbox_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Stored before the launch attempt, so the prompt is retired
                                    // even when the app cannot be started.
                                    sp.edit().putBoolean("TRIGGER_MI_BAND_CHAT_APP_IS_CONFIGURED", true).apply();

                                    // Also null when the package has no launchable activity; then
                                    // the dialog simply closes with the flag already set.
                                    Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("ru.garlavex.mi.chat");
                                    // the chat app may not be installed
                                    if (LaunchIntent != null) {
                                        context.startActivity(LaunchIntent);
                                    }

                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(R.string.miband_chat_app_dealogbox_no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Declining retires this prompt for good, just like accepting
                                    // does.
                                    sp.edit().putBoolean("TRIGGER_MI_BAND_CHAT_APP_IS_CONFIGURED", true).apply();
                                    dialog.cancel();
                                }
                            });

            dialog = builderMiBand.create();
        } else { dialog = null; }
        return dialog;
    }

}
