package com.zallevia.touch.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.TouchApplication;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.TabletUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A wizard that shows the given fragment classes one at a time, in order, in
 * R.id.wizard_container. C is the type of the parameter that steps pass to onFragmentAction.
 */
public abstract class AbstractWizardActivity<C> extends CarlActivity {

    public static final String EXTRA_HAS_CONFLICTS = "hasConflicts";

    public static final String EXTRA_STEP_INIT = "stepInit";
    public static final String EXTRA_STEP_PARAMS = "stepParams";

    public static final String ACTION_BACK = "back";

    private List<Class<? extends Fragment>> stepsClasses = new ArrayList<Class<? extends Fragment>>();
	private List<Fragment> steps = new ArrayList<Fragment>();
    private int previousStep = -1;
    private int currentStep = -1;
    private final FragmentManager fragmentManager = getFragmentManager();
    private List<String> titles;
    private List<Bundle> bundles;

    public static final int REQUEST_WIZARD_CODE = 3518;
    public static final int RESULT_WIZARD_CANCELED = Activity.RESULT_FIRST_USER + 1;

    private ImageView iconState;

    /**
     * At least one step is required. Titles and bundles are filled with one null per step so that
     * setStepTitle and setBundle can replace entries by index.
     */
    public AbstractWizardActivity(Class<? extends Fragment> ... stepsClasses) {
        super();

        if (stepsClasses == null || stepsClasses.length == 0) {
            throw new IllegalArgumentException("Wizard Activity must be initialized with at least 1 fragment.");
        }

        this.stepsClasses = Arrays.asList(stepsClasses);

        int nbSteps = this.stepsClasses.size();
        this.steps = new ArrayList<Fragment>(nbSteps);

        this.titles = new ArrayList<String>(nbSteps);
        for (int i =0; i < nbSteps; ++i) {
            this.titles.add(null);
        }

        bundles = new ArrayList<Bundle>(nbSteps);
        for (int i =0; i < nbSteps; ++i) {
            this.bundles.add(null);
        }
    }

    protected void setStepTitles(String ... titles) {
       // This replaces the list with a fixed-size one. A step with no title entry shows a null
       // title.
       this.titles = Arrays.asList(titles);
    }

    protected void setStepTitle(int indexInWizard, String stepTitle) {
        this.titles.set(indexInWizard, stepTitle);
    }

    protected void setBundles(Bundle ... bundles) {
        // This replaces the bundles. instantiateFragment reads bundles.get(stepNumber), so every
        // step that is ever shown needs an entry, even a null one.
        this.bundles = new ArrayList<>();
        for(int i = 0;i<bundles.length;i++){
            this.bundles.add(bundles[i]);
        }
    }

    protected void setBundle(int indexInWizard, Bundle bundle) {
        this.bundles.set(indexInWizard, bundle);
    }

    public List<Bundle> getBundles() {
        return bundles;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        TabletUtils.setActivityAsPopupIfNeeded(this);
		setContentView(R.layout.wizard);

        final ActionBar actionBar = getActionBar();

        boolean hasConflicts = false;

        if(getIntent() != null && getIntent().getExtras() != null) {
            hasConflicts = getIntent().getExtras().getBoolean(EXTRA_HAS_CONFLICTS);
        }

        int actionBarIconIdResource = getActionBarIcon(hasConflicts);
        int iconLevel = getActionBarIconLevel();
        if(iconLevel >= 0) {
            // we want the icon with the origin-state
            iconState = new ImageView(this);
            iconState.setImageResource(R.drawable.task_origin_state_icon);
            iconState.setImageLevel(iconLevel);
            actionBar.setIcon(iconState.getDrawable());
        } else {
            // get icon from resource
            actionBar.setIcon(actionBarIconIdResource);
        }
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        final BitmapDrawable wizardArrowBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.wizard_arrow_background);
        wizardArrowBackground.setTileModeX(Shader.TileMode.REPEAT);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.wizardHeader);
        ((BitmapDrawable)layout.getBackground()).setTileModeY(null);

        View componentToResize;

        componentToResize = layout.findViewById(R.id.wizard_arrows_1);
        componentToResize.setBackgroundDrawable(wizardArrowBackground);

        componentToResize = layout.findViewById(R.id.wizard_arrows_2);
        componentToResize.setBackgroundDrawable(wizardArrowBackground);


        // The start step comes from the extras, where Integer.MAX_VALUE means the last step. With
        // three steps, MAX_VALUE becomes 2.
        if(getIntent() != null && getIntent().getExtras() != null) {
            int inStep = getIntent().getExtras().getInt(EXTRA_STEP_INIT, 0);
            inStep = recomputeStep(inStep);

            // Starting at the last step of a multi-step wizard runs onLastFragmentAction before
            // any step is shown. The stored parameters are passed as an array when present.
            if(isLastFragmentAction(inStep)) {
                List params = (List)getIntent().getExtras().getSerializable(EXTRA_STEP_PARAMS);

                if(params != null) {
                    onLastFragmentAction(params.toArray());
                } else {
                    onLastFragmentAction();
                }
            }

            // Steps are walked one at a time from -1, so for inStep 2 the steps 0, 1 and 2 are
            // each instantiated and committed. This keeps the steps list filled without gaps.
            while(getCurrentStep() < inStep) {
                nextStep();
            }
        } else {
            nextStep();
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		TabletUtils.updateWindowPopupIfNeeded(this, newConfig);
	}

    /**
     * Replaces {@link Integer#MAX_VALUE} with the last step.
     *
     * @param step the step to recompute
     * @return the step if it isn't Integer.MAX_VALUE, the last step else.
     */
    protected int recomputeStep(int step) {
        int ret;
        if(step == Integer.MAX_VALUE) {
            ret = stepsClasses.size() - 1;

        } else {
            ret = step;
        }

        return ret;
    }

    /**
     * Subclasses should call this method to know if the step is the last action done in the last fragment
     *
     * @param newStep the *new* step.
     * @return true if the step to reach is the last one *and* if the entire wizard contains more than 1 step
     */
    protected boolean isLastFragmentAction(int newStep) {
        // A single-step wizard never reports a last fragment action, even at step 0.
        return stepsClasses.size() > 1 && newStep == stepsClasses.size() - 1;
    }

	/**
     * Method to set the current step without fragment manager.
     * @param stepOnActivityResult the step we would be if fragments had been drawn from the very beginning
     */
	protected void setInternalStep(int stepOnActivityResult) {
	    // This only has an effect before any step has been shown. For step 2 it instantiates the
	    // fragments of steps 0 to 2, without showing them, and sets currentStep to 2 without any
	    // fragment transaction.
	    if(currentStep == -1) {
            for(int i = 0; i <= stepOnActivityResult; i++) {
                instantiateFragment(i);
            }
            currentStep = stepOnActivityResult;
        }
    }

	protected boolean nextStep() {
		boolean success = false;
		
		if (currentStep < stepsClasses.size() - 1) {
			gotoStep(currentStep + 1);
			success = true;
		}

		return success;
	}
	
	protected boolean previousStep() {
		boolean success = false;

		if (currentStep > 0) {
			gotoStep(currentStep - 1);
			success = true;
		}

		return success;
	}
	
	/**
	 * Show the fragment at specified step.
	 * If it is not already known, call the fragment constructor (need an empty public constructor)
	 * 
	 * @param stepNumber
	 */
	protected void gotoStep(int stepNumber) {
		if (stepNumber < 0 || stepNumber >= stepsClasses.size()) {
			throw new IllegalArgumentException("Invalid step number : " + stepNumber);
		}
		
		// Going to the step already shown does nothing, which is why the reinit methods reset
		// currentStep to -1 first.
		if (stepNumber != currentStep) {
			Fragment fragment;
			try {
				// Steps are indexed by step number. An index past the end throws, and the fragment
				// is then created, which adds it at that index. This needs the steps to be reached
				// in increasing order without skipping.
				fragment = steps.get(stepNumber);
			} catch (IndexOutOfBoundsException e) {
				fragment = instantiateFragment(stepNumber);
			}

			previousStep = currentStep;
			currentStep = stepNumber;

			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.wizard_container, fragment).commit();
		}
	}

	protected Fragment instantiateFragment(int stepNumber) {
		Fragment fragment;
		fragment = Fragment.instantiate(this, stepsClasses.get(stepNumber).getName(), bundles.get(stepNumber));
		steps.add(stepNumber, fragment);
		return fragment;
	}
	
	/**
	 * Reinitialize the wizard.
	 * Goes back to the initial step and forgets all saved fragments.
	 */
	protected void reinit() {
		currentStep = -1;
		steps.clear();

        int stepInit = 0;
        if(getIntent().getExtras() != null) {
            stepInit = recomputeStep(getIntent().getExtras().getInt(EXTRA_STEP_INIT, 0));
        }

		while(getCurrentStep() < stepInit) {
			nextStep();
		}
    }

	/**
	 * Reinitialize the wizard to specified step
	 * All fragments with superior steps are deleted.
	 * 
	 * @param stepNumber
	 */
	protected void reinitAndGotoStep(int stepNumber) {
		// Fragments from stepNumber upward are dropped so they are recreated. Index 0 is never
		// removed by this loop.
		for (int i = steps.size() -1; i>= 1; i--) {
                if (i >= stepNumber) {
                    steps.remove(i);
                }
		}
		currentStep = -1;
		gotoStep(stepNumber);
	}
	
	@Override
	public void onBackPressed() {
		// Back returns to the previous step. On the first step it cancels the wizard with
		// RESULT_WIZARD_CANCELED.
		if (!previousStep()) {
            setResult(RESULT_WIZARD_CANCELED);
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If sending actions was held back while the wizard ran, the flag is cleared and the sync
		// service is told new actions are waiting.
		if(TouchApplication.getInstance().isShouldPreventSendingActions()) {
			TouchApplication.getInstance().setShouldPreventSendingActions(false);
			SyncService.notifyOfNewActionsToSend();
		}
	}

	protected void waitAndFinish() {
		try {
		    // This blocks the calling thread for one second before finishing. An interruption just
		    // ends the wait early.
		    Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		finish();
	}
	
	public void cancelWizardAndNotify() {
		setResult(RESULT_WIZARD_CANCELED);
		waitAndFinish();
	}

	public void finishWizardAndNotify(){
		setResult(RESULT_OK);
		waitAndFinish();
	}

    public void finishWizardAndNotify(Intent data){
        setResult(RESULT_OK, data);
        waitAndFinish();
    }

	/**
	 * Delegates the home button to {@link #onHomePressed()}.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onHomePressed();
			// Home is handled by the subclass, and false is returned after it.
			return false;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        int iconLevel = getActionBarIconLevel();
        if(iconLevel >= 0) {
            // we want the icon with the origin-state
            iconState.setImageLevel(iconLevel);
            getActionBar().setIcon(iconState.getDrawable());
        }
    }

    @Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only fragments held as wizard steps update the header. The number shown is 1-based, so
		// step 0 displays "1".
		if (steps.contains(fragment)) {

            String stepTitle = null;
            try {
                // A step without a title entry shows an empty title instead of failing.
                stepTitle = titles.get(currentStep);
            } catch (IndexOutOfBoundsException e) { /* nothing to do */ }

            final TextView stepNumberText = (TextView) findViewById(R.id.wizard_step_circle);
            stepNumberText.setText(Integer.toString(currentStep+1));

            final TextView wizardStepTitle = (TextView) findViewById(R.id.wizard_step_title);
            wizardStepTitle.setText(stepTitle);

            final ImageView rightCircle = (ImageView) findViewById(R.id.wizard_semicircle_right);
            final TextView leftArrows = (TextView) findViewById(R.id.wizard_arrows_1);

            final ImageView leftCircle = (ImageView) findViewById(R.id.wizard_semicircle_left);
            final TextView rightArrows = (TextView) findViewById(R.id.wizard_arrows_2);

            // The first step hides the left arrows and the right semicircle, and the last step
            // hides the opposite pair. A single-step wizard hides all four.
            if (currentStep == 0) {
                rightCircle.setVisibility(View.INVISIBLE);
                leftArrows.setVisibility(View.INVISIBLE);
            } else {
                rightCircle.setVisibility(View.VISIBLE);
                leftArrows.setVisibility(View.VISIBLE);
            }

            if (currentStep == stepsClasses.size() - 1) {
                leftCircle.setVisibility(View.INVISIBLE);
                rightArrows.setVisibility(View.INVISIBLE);
            } else {
                leftCircle.setVisibility(View.VISIBLE);
                rightArrows.setVisibility(View.VISIBLE);

            }

		} // end of if fragment
	}

    /**
     * Gets the current step of the wizard.
     * @return the current step (0 based)
     */
    public int getCurrentStep() {
        return currentStep;
    }
	
	/**
	 * Gets the previous step of the wizard.
	 * @return the previous step (0 based)
     */
	public int getPreviousStep() {
		return previousStep;
	}

	public Fragment getFragment(int step) {
		Fragment fragment;
		try {
			// Returns null for a step that has not been instantiated yet.
			fragment = steps.get(step);
		} catch (IndexOutOfBoundsException e) {
			fragment = null;
		}
		return fragment;
	}

    protected int getActionBarIconLevel() {
        // A negative level keeps the plain resource icon from getActionBarIcon. Subclasses return
        // a level of zero or more to show the origin-state icon instead.
        return -1;
    }


    /**
     * Gets the icon id resource to be displayed in action bar.
     * @param hasConflicts true if needs the "with conflict" icon.
     * @return the id resource.
     */
    protected abstract int getActionBarIcon(boolean hasConflicts);

	public abstract void onFragmentAction(Fragment fragment, String action, C parameter);
	
	/**
	 * Called when home button is pressed.
	 */
    public abstract void onHomePressed();

    /**
     *  Called from {@link #onCreate(android.os.Bundle)}, before the steps are displayed, when the wizard starts at its last step.
     *
     * @param params the parameters which were passed in extras with the key [EXTRA_STEP_PARAMS], if any
     */
    public abstract void onLastFragmentAction(Object... params);
}
