/*
 * Base fragment offering the same helper interface as AbstractActivity and forwarding most calls
 * to an ActivityHelperImpl for the host activity. The helper is created in onCreateView and the
 * preference manager in onCreate, so both depend on lifecycle order. pushFragment swaps this
 * fragment for another in the same container.
 */
package com.mitato.Digipare.uiutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitato.Digipare.utils.AppPreferenceManager;

public class AbstractFragment extends Fragment implements ActivityHelper {
    private ActivityHelper ah;
    protected Typeface _fontSFCompactDisplayRegular;
    protected Typeface _fontSFCompactDisplayMedium;
    protected Typeface _fontSFCompactDisplayBold;
    protected AppPreferenceManager appPreferenceManager;
    protected int sdk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ah is assigned only here, so hideKeyboard, createTypeFace, setFonts and the
        // activity-switching methods need onCreateView to have run. A subclass that overrides
        // onCreateView must call super.
        ah = new ActivityHelperImpl(getActivity());
        sdk = Build.VERSION.SDK_INT;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferenceManager = new AppPreferenceManager(getActivity());
    }

    @Override
    public void setFonts(Context c) {
        _fontSFCompactDisplayRegular = createTypeFace("SFCompactDisplay-Regular.otf");
        _fontSFCompactDisplayMedium = createTypeFace("SFCompactDisplay-Medium.otf");
        _fontSFCompactDisplayBold = createTypeFace("SFCompactDisplay-Bold.otf");
    }

    @Override
    public void hideKeyboard(View pView) {
        ah.hideKeyboard(pView);
    }

    @Override
    public Typeface createTypeFace(String pTypeFaceName) {
        return ah.createTypeFace(pTypeFaceName);
    }

    @Override
    public boolean isNetworkAvailable(Activity pActivity) {
        // Returns false without consulting the helper, unlike AbstractActivity.
        return false;
    }

    @Override
    public void switchToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras) {
        ah.switchToActivity(pContext, pActivityId, pExtras);
    }

    @Override
    public void goToActivity(Activity pContext, Class<? extends Activity> pActivityId, Bundle pExtras) {
        ah.goToActivity(pContext, pActivityId, pExtras);
    }

    /**
     * getId() is the container view ID this fragment sits in, so the new fragment replaces this
     * one there. Adding the transaction to the back stack under tag lets back navigation bring
     * this fragment back. commit is asynchronous, and getActivity() must be non-null, so the
     * fragment must be attached.
     */
    public void pushFragment(Fragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(getId(), fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * When nothing has focus, a new View is created so that getWindowToken still has a receiver;
     * activity must be non-null.
     */
    public static void forceHideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);

        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public Drawable createRepeatableDrawable(int drawabelId) {
        return null;
    }

    @Override
    public void initUI() {

    }

    public void initUI(View view) {

    }
}
