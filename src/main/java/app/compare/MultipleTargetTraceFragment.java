/*
 * Shows the trace of the selected target of a multiple-target session, with its score, a
 * horizontal shot list, action buttons and an optional side-by-side comparison in a child
 * fragment. State lives in MultipleTargetController and MultipleTargetCompareController, mostly
 * through static flags and singletons, so button handlers change that state and then redraw or
 * notify. showTrace is the central redraw: it sets the icons, shows or hides the compare panel,
 * sets the trace, then refreshes the shot list, the buttons and the score. onCreateView binds
 * views and schedules the first draw after layout; onResume reattaches the shot listener and
 * redraws; onPause stops both playbacks and detaches the listener.
 */
package app.compare;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.ShotFragment;
import app.core.DataController;
import app.targets.MultipleTargetController;
import app.targets.MultipleTargetCompareController;
import app.targets.TraceMetrics;
import app.training.Account;
import app.training.Session;
import app.training.Shot;
import app.ui.MessageDialog;
import app.ui.ShotAdapter;
import app.util.DebugLog;
import app.util.Utilities;

import app.util.ResourceUtils;

import com.velrazo.croberts.mantis.R;
import com.velrazo.croberts.mantis.modules.multitarget.fragments.MTCompareTraceFragment;
import com.velrazo.croberts.mantis.modules.multitarget.views.MultipleTargetTraceView;

public class MultipleTargetTraceFragment extends ShotFragment implements ShotAdapter.ShotListener
{
	/**
	 * Prefix for every DebugLog message from this fragment.
	 */
	private String tag = "MultipleTargetTraceFragment";
	
	private ImageView compareImage;
	private View      heatButton;
	private ImageView fireImage;
	private ImageView favoriteImage;
	private View favoriteButton;
	private ShotAdapter shotAdapter;
	private RecyclerView shotList;
	private TextView scoreNameLabel;
	private TextView scoreText;
	private MultipleTargetTraceView traceView;
	private TextView compareSplitLabel;
	private View compareButton;
	private View playButton;
	private View deleteButton;

	
	/**
	 * Child fragment found by id in onCreateView; showTrace shows or hides it, updateScore passes
	 * it the compared score, and play and pause start and stop its trace.
	 */
	private MTCompareTraceFragment compareFragment;
	

	/**
	 * Acts only under the same condition updateFavoriteIcon uses to show the star: a session
	 * exists and has a nonzero sqlId. Each call flips membership in the compare list, then redraws
	 * the star to match.
	 */
	private void toggleFavorite()
	{
		Session session = MultipleTargetController.getInstance().getSession();
		if ((session != null) && (session.sqlId!= 0))
		{
			if (MultipleTargetCompareController.isInCompareList(session) )
				MultipleTargetCompareController.getInstance().removeFromCompareList(session);
			else
				MultipleTargetCompareController.addToCompareList(session);
			
			updateFavoriteIcon();
		}

	}

	private void toggleHeatMode()
	{
		// XOR with true flips the static flag, so the heat mode is shared by every instance rather
		// than kept per fragment.
		MultipleTargetController.enabled ^= true;
		DataController.getInstance().notifyShotsCleared();
		// The icon is read from the flag after the toggle, so it shows the new mode.
		updateFireIcon();

	}

	/**
	 * Any earlier "compare" dialog is removed in the same transaction, so at most one is open; the
	 * back-stack entry lets Back dismiss it.
	 */
	private void showCompare()
	{
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		Fragment prev = getChildFragmentManager().findFragmentByTag( "compare" );

		if ( prev != null )
			t.remove( prev );

		t.addToBackStack( null );

		CompareDataFragment fragment = new CompareDataFragment();
		fragment.show(t, "compare");		
	}

	
	/**
	 * Same single-instance pattern as showCompare, keyed by the "explain" tag.
	 */
	private void showExplain()
	{
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		Fragment prev = getChildFragmentManager().findFragmentByTag( "explain" );

		if ( prev != null )
			t.remove( prev );

		t.addToBackStack( null );

		MultipleTargetExplainFragment fragment = new MultipleTargetExplainFragment();
		fragment.show(t, "explain");
	}

	/**
	 * With a repeat count above one, for example 2, the compare image is hidden; with 1 or less it
	 * shows red while a comparison is active and white otherwise.
	 */
	private void updateCompareIcon()
	{
		if (MultipleTargetController.getInstance().getGameMode().getRepeatCount() > 1)
		{
			DebugLog.logInfo(tag,"No compare when there are repeats");
			compareImage.setVisibility(View.GONE);
			return;
		}
		compareImage.setVisibility(View.VISIBLE);
		if (MultipleTargetCompareController.getInstance().hasActiveComparison() )
		{
			compareImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.compare_24_red));
		}
		else
		{
			compareImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.compare_24_white));
		}
	}
	
	
	private void updateFavoriteIcon()
	{
		// Hidden first so both early returns leave the star hidden; it becomes visible only after
		// both checks pass.
		favoriteButton.setVisibility(View.GONE);
		if (MultipleTargetController.getInstance().getGameMode().getRepeatCount() > 1)
		{
			DebugLog.logInfo(tag,"No favorites when there are repeats");
			return;
		}
		
		Session session = MultipleTargetController.getInstance().getSession();
		if ((session == null) || (session.sqlId == 0))
		{
			DebugLog.logInfo(tag,"Favorite No Session");
			return;
		}
		
		favoriteButton.setVisibility(View.VISIBLE);
		
		if (MultipleTargetCompareController.isInCompareList(session) )
		{
			DebugLog.logInfo(tag,"Favorite On List");
			favoriteImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.star_24_red));
		}
		else
		{
			DebugLog.logInfo(tag,"Favorite Not on list");
			favoriteImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.star_border_24_white));
		}
	}
	
	
	
	private void updateFireIcon()
	{
		if (MultipleTargetController.enabled)
		{
			fireImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.fire_24_red));
		}
		else
		{
			fireImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), R.drawable.fire_24_white));
		}
	}
	
	

	/**
	 * Colour follows the static score index, checked as zero, three, then two; any index none of
	 * these match gets heat_blue.
	 */
	private void tintScoreText(TextView textView)
	{
		if (MultipleTargetController.isIndexZero())
			textView.setTextColor(ResourceUtils.getColor(getContext(), R.color.whiteSlight));
		else if (MultipleTargetController.isIndexThree())
			textView.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_orange));	
		else if (MultipleTargetController.isIndexTwo())
			textView.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_yellow));
		else 
			textView.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_blue));		
	}
	
	/**
	 * With no selected target, all four action buttons are hidden. Otherwise heat, compare and
	 * play show, and delete shows for a temporary session or for one whose userPk matches the
	 * current account.
	 */
	private void  updateControlVisibility()
	{
		if (MultipleTargetController.getInstance().getSelectedTarget() == null)
		{
			compareButton.setVisibility(View.GONE);
			playButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			heatButton.setVisibility(View.GONE);
		}
		else
		{
			heatButton.setVisibility(View.VISIBLE);
			compareButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);

			if (hasSession())
			{
				Account account = Account.getCurrent();
				if (getSession().userPk == account.getUserPk())
				{
					// This is my session. I can delete it.
					if (deleteButton != null)
						deleteButton.setVisibility(View.VISIBLE);
				}
				else
				{
					// The trace on screen isn't my session. Can't delete it
					if (deleteButton != null)
						deleteButton.setVisibility(View.GONE);
				}
			}
			else
			{
				// This is a temp session. I can delete it.
				if (deleteButton != null)
					deleteButton.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	/**
	 * Moves the static score index on; updateScore and tintScoreText read it to choose the label
	 * and colour.
	 */
	private void switchScoreMode()
	{
		MultipleTargetController.advanceIndex();
		DataController.getInstance().notifyShotsCleared();
	}
	
	
	/**
	 * Loads the session's shots into the adapter. When the controller has a selected index, the
	 * adapter selects it and the list scrolls to the position the adapter stored; both paths call
	 * notifyDataSetChanged.
	 */
	private void updateShotList()
	{
		shotAdapter.setShots(getSession().getShots());
		Integer position = MultipleTargetController.getInstance().getSelectedIndex();
		if (position != null)
		{
			shotAdapter.setSelectedPosition(position);
			shotAdapter.notifyDataSetChanged();
			shotList.scrollToPosition(shotAdapter.getSelectedPosition());
		}
		else
			shotAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns early when the view is unbound. A missing target or a combined score of -1 both show
	 * "--".
	 */
	private void updateScore()
	{		
		if (scoreText == null)
			return;
		MultipleTargetController controller = MultipleTargetController.getInstance();
		TraceMetrics traceMetrics = controller.getSelectedTarget();
		if (traceMetrics == null)
		{
			scoreText.setText("--");
		}
		else
		{
			float score = traceMetrics.getCombinedScore();
			if (score == -1)
				scoreText.setText("--");
			else
				scoreText.setText(Utilities.oneDecimalFormat.format(score));
			
			MultipleTargetController compareController = MultipleTargetCompareController.getInstance().getActiveComparison();
			if (compareController != null)
			{
				// There is a comparison mode.
				TraceMetrics compareTraceMetrics = compareController.getSelectedTarget();
				score = compareTraceMetrics.getCombinedScore();
				compareFragment.setScore(score);
				// Positive means this trace's split is shorter than the compared one. For example,
				// 1.50 compared against 1.25 gives 0.25, shown green as "(+0.25s)". The plus is
				// added by hand only for positive values; zero takes the red branch.
				float timeAdvantage = compareTraceMetrics.trace.split - traceMetrics.trace.split;
				if (timeAdvantage > 0)
				{
					// We are faster. It's green
					compareSplitLabel.setText("(+" + Utilities.twoDecimalFormat.format(timeAdvantage) + "s)");
					compareSplitLabel.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_green));
				}
				else
				{
					// We are slower. it's red.
					compareSplitLabel.setText("(" + Utilities.twoDecimalFormat.format(timeAdvantage) + "s)");
					compareSplitLabel.setTextColor(ResourceUtils.getColor(getContext(), R.color.heat_red));					
				}
			}
		}
		
		// Both views are tinted on every path, including "--", so colour and label always follow
		// the current index.
		tintScoreText(scoreText);
		tintScoreText(scoreNameLabel);		
		if (MultipleTargetController.isIndexZero())
		{
			scoreNameLabel.setText(R.string.efficiency);
		}
		else
		{
			if (MultipleTargetController.isIndexThree())
				scoreNameLabel.setText(getString(R.string.delay));
			else if (MultipleTargetController.isIndexTwo())
				scoreNameLabel.setText(getString(R.string.over_travel));
			else
				scoreNameLabel.setText(getString(R.string.transition));
			
		}		
	}
	
	/**
	 * Asks for confirmation; the last Runnable is the Yes action.
	 */
	private void deleteCurrentShot()
	{
		MessageDialog.show2(getLayoutInflater(), getContext(), 
				getString(R.string.report_not_shot),
				null,                    
				getString(R.string.NO), 
				getString(R.string.YES),             
				null, 
				new Runnable() 
				{

					@Override  // Yes
					public void run()
					{
						// The target is read when Yes is pressed, not when the dialog opened, so
						// the shot selected at that moment is removed; nothing happens if none is
						// selected.
						TraceMetrics traceMetrics = MultipleTargetController.getInstance().getSelectedTarget();
						if (traceMetrics != null)
						{
							MultipleTargetController.getInstance().removeShot(traceMetrics.trace);
						}
					}
				});

	}	
	

		
	
	@Override
	public void onClick(View v)
	{
		// The base class sees every click first; this switch then handles this layout's ids.
		super.onClick( v );
		switch ( v.getId() )
		{
			case R.id.button_compare:
				showCompare();
				break;
			case R.id.button_delete:
				deleteCurrentShot();
				break;
				
			case R.id.button_explain:
				showExplain();
				break;

			case R.id.button_favorite:
				toggleFavorite();
				break;

			case R.id.button_heat:
				toggleHeatMode();
				break;
			// Starts the main trace and the compared trace together so they play in step.
			case R.id.button_play:
				traceView.startPlayback();
				compareFragment.startTrace();
				break;
			// Tapping the score name or the score value both cycle the score mode.
			case R.id.label_score_name:
				switchScoreMode();
				break;
			case R.id.score_field:
				switchScoreMode();
				break;
				
		}
	}
	
	
	/**
	 * Redraws whatever target the controller currently has selected.
	 */
	@Override
	public void updateShotViews()
	{
		showTrace(MultipleTargetController.getInstance().getSelectedTarget());
	}

	@Override
	public void onShotAdded( Shot shot )
	{
	}

	@Override
	public void onCurrentShotChanged(Shot shot)
	{
		updateShotViews();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The base class inflates the layout; every view below comes from it.
		View rootView = super.createShotView( R.layout.fragment_multiple_target_trace, inflater, container, savedInstanceState );

		compareFragment = (MTCompareTraceFragment) getChildFragmentManager().findFragmentById( R.id.fragment_compare );		
		compareImage = (ImageView) rootView.findViewById( R.id.image_compare );
		heatButton =  rootView.findViewById(R.id.button_heat);	
		fireImage = (ImageView) rootView.findViewById( R.id.image_fire );
		favoriteImage = (ImageView) rootView.findViewById( R.id.image_favorite );
		shotAdapter = new ShotAdapter( getContext() );
		compareSplitLabel = (TextView) rootView.findViewById( R.id.label_compare_split);
		scoreText = (TextView) rootView.findViewById( R.id.score_field);
		traceView = (MultipleTargetTraceView) rootView.findViewById( R.id.view_trace );
		shotList = (RecyclerView) rootView.findViewById( R.id.shot_list );
		playButton = rootView.findViewById(R.id.button_play);
		deleteButton = rootView.findViewById(R.id.button_delete);
		compareButton =  rootView.findViewById(R.id.button_compare);
		favoriteButton = rootView.findViewById(R.id.button_favorite);
		scoreNameLabel = (TextView) rootView.findViewById( R.id.label_score_name );	
		scoreNameLabel.setOnClickListener(this);
		
		scoreText.setOnClickListener(this);
		
		// The layout may lack a delete button, so it is wired only if found;
		// updateControlVisibility guards it the same way in its session checks.
		if (deleteButton != null)
			deleteButton.setOnClickListener(this);

		favoriteButton.setOnClickListener(this);		
		heatButton.setOnClickListener(this);	
		compareButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		// A long press toggles the static auto-play flag. Returning true consumes the press, so
		// the normal click and its playback do not also fire.
		playButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View view) {

				if (MultipleTargetController.isAutoPlay())
				{
					MultipleTargetController.setAutoPlay(false); 
					Utilities.showToast("Auto play disabled");
				}
				else
				{				
					MultipleTargetController.setAutoPlay(true); 
					Utilities.showToast("Auto play enabled");
				}
				return true;
			}
		});
		rootView.findViewById( R.id.button_explain ).setOnClickListener( this );

		// Horizontal, non-reversed strip of shots.
		shotList.setLayoutManager( new LinearLayoutManager( getActivity(), RecyclerView.HORIZONTAL, false ) );
		shotList.setAdapter( shotAdapter );

		ViewTreeObserver vto2 = traceView.getViewTreeObserver();
		// A dead observer throws if listeners are added to it. In that case the initial draw waits
		// for onResume.
		if ( vto2.isAlive() )
		{
			vto2.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// Removed before drawing, so the trace is drawn once, at the first layout when
					// the view has its size.
					traceView.getViewTreeObserver().removeOnGlobalLayoutListener( this );

					showTrace(MultipleTargetController.getInstance().getSelectedTarget());
				}
			} );
		}


		return rootView;
	}
	
	/**
	 * Accepts null, as clearCurrentShot passes it, which leaves the trace empty and the score
	 * "--".
	 */
	public void showTrace(TraceMetrics traceMetrics)
	{
		updateFavoriteIcon();
		updateCompareIcon();
		MultipleTargetController compareController = MultipleTargetCompareController.getInstance().getActiveComparison();
		
		if (compareController != null)
		{
			// When the compare panel is about to appear, both trace views are reset to undrawn so
			// they redraw at their new size. The hide branch below does the same when the panel is
			// about to disappear.
			if (!compareFragment.isVisible())
			{
				compareFragment.traceView.setHasDrawn(false);
				traceView.setHasDrawn(false);								
			}
			// The commit is asynchronous, so isVisible above reflects the state before this
			// change.
			getChildFragmentManager().beginTransaction()
			.show(compareFragment)
			.commit();			
		
			compareFragment.showComparison(compareController, traceMetrics);
			
			compareSplitLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			if (compareFragment.isVisible())
			{
				compareFragment.traceView.setHasDrawn(false);
				traceView.setHasDrawn(false);								
			}
			getChildFragmentManager().beginTransaction()
			.hide(compareFragment)
			.commit();
			compareSplitLabel.setVisibility(View.GONE);
		}
		
		// Set after the panel's visibility is chosen, so the reset draw flags apply to this trace.
		traceView.setTrace(traceMetrics, MultipleTargetController.getInstance().getTargetList());

		updateShotList();
		updateControlVisibility();
		// Runs last, after the comparison has been passed to compareFragment.
		updateScore();
	}
	
	/**
	 * Stops both playbacks so neither keeps animating off-screen.
	 */
	@Override
	public void onPause()
	{
		// The listener is cleared on pause, so selections are not delivered while the fragment is
		// in the background. It is set again in onResume.
		super.onPause();
		traceView.stopPlayback();
		compareFragment.stopTrace();
		shotAdapter.setListener(null);
	}

	@Override
	public void onResume()
	{
		// Redraws fully on each return, since controller state may have changed while paused;
		// updateFireIcon runs only here and in toggleHeatMode.
		super.onResume();
		shotAdapter.setListener( this );
		updateControlVisibility();
		showTrace(MultipleTargetController.getInstance().getSelectedTarget());
		updateShotList();
		updateFireIcon();	
	}

	/**
	 * Only tells the controller which shot is selected; this method does not redraw the view.
	 */
	@Override
	public void onShotSelected(Shot shot)
	{
		MultipleTargetController.getInstance().selectShot(shot);
	}

	/**
	 * Draws the empty state: no trace, "--" score and no action buttons.
	 */
	@Override
	public void clearCurrentShot()
	{
		showTrace(null);
	}

	@Override
	public void onSessionChanged(Session newSession)
	{
		updateShotViews();
	}



}
