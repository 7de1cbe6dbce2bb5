/*
 * Decides when to offer a rating popup and builds it. A Builder collects the popup view, the
 * listener, a day count and a delay. register checks the stored dates and, if they allow it, posts
 * show to the main thread after the delay. show wires the agree, later and done buttons, each of
 * which reports to the listener and then dismisses, and hands the popup to onPopReady; actually
 * showing it is up to the listener.
 */
package in.veltetix.amplifymusicpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import in.veltetix.amplifymusicpro.R;

/**
 * Asks the user, in a popup, to rate the app. "Later" (or back, see MainActivity) stores a date
 * in the "ReviewDialogPref" preferences; until that date the popup does not show.
 */
public class RatingRequest {

    public static final String PREFS = "ReviewDialogPref";
    /**
     * Fixed-width, zero-padded year-month-day, so plain string comparison orders dates correctly.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public interface ClickListener {
        void onAgreeButtonClick();

        void onDoneButtonClick();

        void onLaterButtonClick();

        /**
         * The popup is ready: show it over the given view of the activity's window.
         */
        void onPopReady(View view, PopupWindow popupWindow);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity mActivity;
        private View mView;
        private ClickListener mListener;
        /**
         * Defaults to 0, which makes the schedule date the day of the first registration itself.
         */
        private int mDays;
        private long mDelay;
        /**
         * True from posting show until it runs, so repeated register calls during the delay post
         * only once.
         */
        private boolean mPending;
        private PopupWindow mPopup;

        Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder listener(ClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The popup shows only once this many days have passed since the first registration
         * (stored as "schedule_date").
         */
        public Builder scheduleAfter(int days) {
            mDays = days;
            return this;
        }

        public Builder delay(long millis) {
            mDelay = millis;
            return this;
        }

        /**
         * The date the given number of days from today, as stored under "later_date".
         */
        public static String getNextDate(int days) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_YEAR, days);
            // Locale.US keeps the digits ASCII, so the stored strings compare by date in any user
            // locale.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
        }

        /**
         * After the delay, hands the popup to the listener, unless a stored later date (or the
         * schedule date) has not been reached yet, or a popup is already on its way or shown.
         */
        public void register() {
            SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Written only on the first register, so later calls with a different scheduleAfter
            // value do not move it.
            if (!prefs.contains("schedule_date")) {
                prefs.edit().putString("schedule_date", getNextDate(mDays)).apply();
            }
            String today = getNextDate(0);
            // today being less than a date, as strings, means that date is still ahead. For
            // example, with later_date five days on, every call before that day returns here.
            if (mPending || (mPopup != null && mPopup.isShowing())
                    || (prefs.getBoolean("isLaterEnable", false) && today.compareTo(prefs.getString("later_date", "")) < 0)
                    || today.compareTo(prefs.getString("schedule_date", today)) < 0) {
                return;
            }
            mPending = true;
            // Uses a Handler on the main looper, since show builds views and click listeners that
            // must run on the UI thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPending = false;
                    if (!mActivity.isFinishing()) {
                        show();
                    }
                }
            }, mDelay);
        }

        private void show() {
            // A view can have only one parent; removing it from an earlier popup or layout lets
            // the new PopupWindow take it.
            if (mView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            mPopup = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mView.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAgreeButtonClick();
                    mPopup.dismiss();
                }
            });
            mView.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "Later" stores both the flag and a date five days ahead before telling the
                    // listener.
                    mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                            .putBoolean("isLaterEnable", true)
                            .putString("later_date", getNextDate(5)).apply();
                    mListener.onLaterButtonClick();
                    mPopup.dismiss();
                }
            });
            mView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onDoneButtonClick();
                    mPopup.dismiss();
                }
            });
            // setView and listener must be set by now, because the view and the listener are used
            // here without a null check.
            mListener.onPopReady(mActivity.getWindow().getDecorView(), mPopup);
        }
    }
}
