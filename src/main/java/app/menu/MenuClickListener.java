/*
 * One listener class serves many buttons. The kind code fixed at construction picks which static
 * MainActivity handler receives target and the clicked view.
 */
package app.menu;

import com.solvevia.mobile.MainActivity;

public final class MenuClickListener implements android.view.View.OnClickListener {
    /**
     * Kinds 0 to 11 select the activity handlers, and any other value selects the message-retry
     * case.
     */
    public final int kind;
    /**
     * For kinds 0 to 11 this must be a MainActivity, and for any other kind a Runnable, or the
     * cast in onClick throws ClassCastException.
     */
    public final Object target;

    public MenuClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0:
                MainActivity.onBackClicked((MainActivity) target, view);
                break;
            case 1:
                MainActivity.onReloadClicked((MainActivity) target, view);
                break;
            case 2:
                MainActivity.onHomeClicked((MainActivity) target, view);
                break;
            case 3:
                MainActivity.onTelegramClicked((MainActivity) target, view);
                break;
            case 4:
                MainActivity.onInstagramClicked((MainActivity) target, view);
                break;
            case 5:
                MainActivity.onShareClicked((MainActivity) target, view);
                break;
            case 6:
                MainActivity.onMenuButtonClicked((MainActivity) target, view);
                break;
            case 7:
                MainActivity.onDrawerCloseClicked((MainActivity) target, view);
                break;
            case 8:
                MainActivity.onLogoutClicked((MainActivity) target, view);
                break;
            case 9:
                MainActivity.onCheckUpdateClicked((MainActivity) target, view);
                break;
            case 10:
                MainActivity.onHomeMenuClicked((MainActivity) target, view);
                break;
            case 11:
                MainActivity.onDrawerLogoutClicked((MainActivity) target, view);
                break;
            // Catches every kind outside 0 to 11. For example, kind 12 and kind -1 both go to
            // onMessageRetryClicked with target cast to Runnable.
            default:
                MainActivity.onMessageRetryClicked((Runnable) target, view);
                break;
        }
    }
}
