/*
 * Lets the user edit three reminder values, each kept between 0 and 60, and save them back to the
 * application controller. The three values are loaded once in onCreate into working fields. The
 * One, Two and Three buttons choose which field the circular seekbar and the plus and minus
 * buttons edit, and _which tracks that choice. Holding plus or minus repeats steps through a Timer
 * whose ticks are posted to the UI thread. Save rejects any two equal nonzero values, stores all
 * three, asks the controller to update notifications and returns result 1; the close button
 * returns RESULT_CANCELED.
 */
package com.mitato.Digipare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitato.Digipare.application.ApplicationController;
import com.mitato.Digipare.customview.HoloCircleSeekbar;
import com.mitato.Digipare.uiutils.AbstractActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ReminderActivity extends AbstractActivity {

    /**
     * Application object, cast from getApplication in onCreate and again in onPostResume if still
     * null; the save path uses it to update notifications.
     */
    private ApplicationController _controller;
    private HoloCircleSeekbar _circleSeekbar;
    private Button _btOne;
    private Button _btTwo;
    private Button _btThree;
    /**
     * Which of the three values is being edited; every seekbar change and plus or minus step reads
     * or writes the field this selects.
     */
    private ReminderType _which;
    /**
     * Working copies of the three stored values; nothing is persisted until Save passes its
     * duplicate checks.
     */
    private int _reminder1;
    private int _reminder2;
    private int _reminder3;
    /**
     * Repeat timer for a held plus or minus button; both buttons share this one field, and a new
     * press cancels any earlier timer first.
     */
    private Timer _timer;

    /**
     * The type travels as its ordinal under extra "T", so the enum's declaration order is what the
     * receiving side decodes.
     */
    public static void Show(Activity activity, int requestCode, ReminderType type) {
        Intent i = new Intent(activity, ReminderActivity.class);
        i.putExtra("T", type.ordinal());
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);

        Intent i = getIntent();
        // A missing extra falls back to ordinal 0, which is One.
        _which = ReminderType.values()[i.getIntExtra("T", 0)];

        if (_controller == null) _controller = (ApplicationController) getApplication();
        _reminder1 = ApplicationController.getReminder1();
        _reminder2 = ApplicationController.getReminder2();
        _reminder3 = ApplicationController.getReminder3();
        try {
            ImageButton btClose = findViewById(R.id.reminderactivity_btClose);
            btClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });

            TextView lblTitle = findViewById(R.id.reminderactivity_txtMessage);
            lblTitle.setTypeface(_fontSFCompactDisplayMedium);

            _btOne = findViewById(R.id.reminderactivity_btOne);
            _btOne.setTypeface(_fontSFCompactDisplayMedium);
            _btOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    set(ReminderType.One);
                }
            });
            _btTwo = findViewById(R.id.reminderactivity_btTwo);
            _btTwo.setTypeface(_fontSFCompactDisplayMedium);
            _btTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    set(ReminderType.Two);
                }
            });

            _btThree = findViewById(R.id.reminderactivity_btThree);
            _btThree.setTypeface(_fontSFCompactDisplayMedium);
            _btThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    set(ReminderType.Three);
                }
            });

            _circleSeekbar = findViewById(R.id.reminderactivity_seekbar);
            // Shows the first value for now; the performClick at the end of onCreate switches the
            // seekbar to the value of the requested type.
            _circleSeekbar.setValue(_reminder1);
            _circleSeekbar.setOnSeekBarChangeListener(new HoloCircleSeekbar.OnCircleSeekBarChangeListener() {
                @Override
                public void onProgressChanged(HoloCircleSeekbar seekBar, int progress, boolean fromUser) {
                    // Stores the seekbar's own value, not the progress argument, into the field
                    // for the current selection.
                    switch (_which) {
                        case One:
                            _reminder1 = seekBar.getValue();
                            break;
                        case Two:
                            _reminder2 = seekBar.getValue();
                            break;
                        case Three:
                            _reminder3 = seekBar.getValue();
                            break;
                    }
                }

                @Override
                public void onStartTrackingTouch(HoloCircleSeekbar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(HoloCircleSeekbar seekBar) {

                }
            });

            Button btPlus = findViewById(R.id.reminderactivity_btPlus);
            btPlus.setTypeface(_fontSFCompactDisplayMedium);
            btPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press starts repeating after 200 ms, then every 100 ms, and the release
                    // adds one final step. A tap shorter than 200 ms therefore changes the value
                    // by exactly 1, while holding for one second gives ticks from 200 ms onward
                    // every 100 ms plus the release step, roughly ten steps in all.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Cancelling first keeps a second press from leaving an older timer still
                        // firing.
                        if (_timer != null) _timer.cancel();
                        _timer = new Timer("Reminder");
                        _timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                // Timer threads must not touch views, so each step is posted to
                                // the UI thread, where addValue updates the seekbar.
                                runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        addValue(1);
                                    }
                                });
                            }
                        }, 200, 100);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        _timer.cancel();
                        addValue(1);
                    }
                    // Returning true claims the gesture, so the later UP or CANCEL event reaches
                    // this listener.
                    return true;
                }
            });

            Button btMinus = findViewById(R.id.reminderactivity_btMinus);
            btMinus.setTypeface(_fontSFCompactDisplayMedium);
            btMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Same press-and-hold scheme as plus, stepping down by 1; the clamp in
                    // addValue stops it at 0.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (_timer != null) _timer.cancel();
                        _timer = new Timer("Reminder");
                        _timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new TimerTask() {
                                    @Override
                                    public void run() {
                                        addValue(-1);
                                    }
                                });
                            }
                        }, 200, 100);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        _timer.cancel();
                        addValue(-1);
                    }
                    return true;
                }
            });

            Button btSave = findViewById(R.id.reminderactivity_btSave);
            btSave.setTypeface(_fontSFCompactDisplayBold);
            btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Zero values are skipped, so any number of reminders may share 0. The checks
                    // run in the order 1-2, 1-3, 2-3, and the first clash shows its two numbers
                    // and returns without saving. For example, 15, 30, 15 fails on the pair 1 and
                    // 3.
                    if (_reminder1 > 0 && _reminder1 == _reminder2) {
                        MsgError(String.format(getString(R.string.reminder_already_exists), 1, 2));
                        return;
                    }
                    if (_reminder1 > 0 && _reminder1 == _reminder3) {
                        MsgError(String.format(getString(R.string.reminder_already_exists), 1, 3));
                        return;
                    }
                    if (_reminder2 > 0 && _reminder2 == _reminder3) {
                        MsgError(String.format(getString(R.string.reminder_already_exists), 2, 3));
                        return;
                    }
                    // All three are written before notifications are updated, so the update runs
                    // after every new value is stored.
                    ApplicationController.setReminder1(_reminder1);
                    ApplicationController.setReminder2(_reminder2);
                    ApplicationController.setReminder3(_reminder3);
                    _controller.UpdateNotifications();

                    // Result code 1 tells the caller the values were saved.
                    setResult(1);
                    finish();
                }
            });


            // Clicking the matching button runs set, which selects the field, loads its value into
            // the seekbar and colors the buttons.
            if (_which == ReminderType.One) {
                _btOne.performClick();
            } else if (_which == ReminderType.Two) {
                _btTwo.performClick();
            } else if (_which == ReminderType.Three) {
                _btThree.performClick();
            }
        } catch (Throwable ex) {
            // Any failure while wiring the views is logged with only its message, and the screen
            // stays open with whatever was set up before the failure.
            ApplicationController.logApplicationError(getClass().getSimpleName(), "Reminder", ex.getMessage());
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Restores the controller reference if it is still null when the activity resumes.
        if (_controller == null) _controller = (ApplicationController) getApplication();
    }

    /**
     * _which is changed before the seekbar is set, so if setValue reports through the change
     * listener, the value lands in the newly selected field, which already holds it.
     */
    private void set(ReminderType which) {
        _which = which;
        switch (which) {
            case One:
                _circleSeekbar.setValue(_reminder1);
                break;
            case Two:
                _circleSeekbar.setValue(_reminder2);
                break;
            case Three:
                _circleSeekbar.setValue(_reminder3);
                break;
        }

        // The selected button gets the signup_login color and the other two get the get-started
        // color.
        _btOne.setTextColor(ContextCompat.getColor(this, which == ReminderType.One ? R.color.signup_login : R.color.color_get_started_signup));
        _btTwo.setTextColor(ContextCompat.getColor(this, which == ReminderType.Two ? R.color.signup_login : R.color.color_get_started_signup));
        _btThree.setTextColor(ContextCompat.getColor(this, which == ReminderType.Three ? R.color.signup_login : R.color.color_get_started_signup));
    }

    /**
     * Adds a signed step to the selected value, clamps the sum to 0..60, and writes it to both the
     * seekbar and the field. For example, 60 plus 1 gives 61, which is clamped back to 60; 0 minus
     * 1 stays 0.
     */
    private void addValue(int value) {
        int current = 0;
        switch (_which) {
            case One:
                current = _reminder1;
                break;
            case Two:
                current = _reminder2;
                break;
            case Three:
                current = _reminder3;
                break;
        }
        int newValue = current + value;
        if (newValue > 60) {
            newValue = 60;
        }
        if (newValue < 0) {
            newValue = 0;
        }
        _circleSeekbar.setValue(newValue);

        switch (_which) {
            case One:
                _reminder1 = newValue;
                break;
            case Two:
                _reminder2 = newValue;
                break;
            case Three:
                _reminder3 = newValue;
                break;
        }
    }

    /**
     * Order matters: the ordinal is what the intent carries, so reordering or inserting constants
     * changes which value a caller opens.
     */
    public enum ReminderType {
        One,
        Two,
        Three
    }
}
