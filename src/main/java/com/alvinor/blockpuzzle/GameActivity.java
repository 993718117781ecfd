/*
 * Runs one block-puzzle game screen: it sizes the GameView to a fixed aspect ratio, restores the
 * saved progress and user, and wires the view's score and game-over callbacks back into the
 * activity. Each score the view reports may raise the user's stored best, is appended to a
 * persisted pending queue, and then an AsyncTask sends the whole queue through the Retrofit game
 * API. Banner, interstitial and rewarded ads are loaded in onCreate; the interstitial is shown
 * before a restart and the rewarded ad gates the help action. Progress is written back to storage
 * in onPause.
 */
package com.alvinor.blockpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alvinor.blockpuzzle.model.GameProgress;
import com.alvinor.blockpuzzle.model.GameRecord;
import com.alvinor.blockpuzzle.model.User;
import com.alvinor.blockpuzzle.model.UserResponse;
import com.alvinor.blockpuzzle.service.GameApiService;
import com.alvinor.blockpuzzle.service.GameApiServiceUtil;
import com.alvinor.blockpuzzle.util.ApplicationUtil;
import com.alvinor.blockpuzzle.util.Constants;
import com.alvinor.blockpuzzle.view.GameView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GameActivity extends Activity
{
	/**
	 * Set by initViewsMapping, which must run after setContentView or findViewById finds nothing.
	 */
	private GameView gameView;
	
	/**
	 * Interstitial ad, assigned only by the load callback; both restart handlers skip it while it
	 * is null.
	 */
	InterstitialAd interstitial;	
	/**
	 * Rewarded ad; null while none is ready, cleared when shown or when it fails to show.
	 */
	private RewardedAd mAd;
	
	/**
	 * Shared by the banner, interstitial and rewarded loads; loadRewardAd reads it, so it is built
	 * before the first call.
	 */
	AdRequest adRequest;
	
	/**
	 * The progress handed to the view; replaced by a fresh GameProgress on restart and written to
	 * storage on each pause.
	 */
	private GameProgress gameProgress;
	
	private void initViewsMapping()
	{
		gameView = findViewById(R.id.game_view);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
    protected void onPause() 
	{
        super.onPause();
        // Saving on every pause keeps the game if the activity is killed in the background;
        // gameProgress is never null here because onCreate always fills it.
        ApplicationUtil.saveGameProgress(this, gameProgress);
    }	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		
		// AdMob   
        adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
		
        InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
		            @Override
		            public void onAdLoaded(InterstitialAd interstitialAd) {
		                // The interstitial reference stays null until
		                // an ad is loaded.
		            	interstitial = interstitialAd;
		            	Log.i("com.alvinor.blockpuzzle", "onAdLoaded");
		            }
		
		            @Override
		            public void onAdFailedToLoad(LoadAdError loadAdError) {
		                Log.i("com.alvinor.killSudoku", loadAdError.getMessage());
		                interstitial = null;
		            }
		        });
        
        // Runs after adRequest is built, since loadRewardAd passes that request.
        loadRewardAd();
		
		// Must come before gameView's layout params are changed below.
		initViewsMapping();
		
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float screenWidth = metrics.widthPixels;
		float screenHeight = metrics.heightPixels;
		// The 32 dp margin and 120 dp bottom space are converted to pixels by the screen density.
		float backgroundMargin = 32*metrics.density; 
  		float bottomSpace = 120*metrics.density;
        
        // the board keeps a height/width ratio of 1.6
        float ratio = 1.6f;
        
		float width = screenWidth - backgroundMargin;
		float height = screenHeight - backgroundMargin - bottomSpace;
		
		// The board keeps height = 1.6 × width. Example: a 1080×2400 screen at density 3 has a 96
		// px margin and 360 px bottom space, so width = 984 and 1944 px of height are left; since
		// 1944 ≥ 984 × 1.6 = 1574, height = 1574 px. Otherwise the width is cut to height / 1.6.
		if(height >= width * ratio)
		{
			height = width*ratio;
		}
		else
		{
			width = height/ratio;
		}
		
		// Layout params are changed in onCreate, before the first layout pass uses them.
		gameView.getLayoutParams().height=(int)height;
		gameView.getLayoutParams().width=(int)width;
		
		User user = ApplicationUtil.getUser(this);
		try
		{
			// Any exception while reading saved progress falls back to a new game, just as having
			// no saved progress does.
			gameProgress = ApplicationUtil.getGameProgress(this);
		}
		catch(Exception e)
		{
			gameProgress = null;
		}
		
		if(gameProgress == null)
		{
			gameProgress = new GameProgress();
		}
		
		// The view gets the restored or new progress and the stored user before the listeners are
		// set and before the check for remaining moves.
		gameView.setGameProgress(gameProgress);
		gameView.setUser(user);

		gameView.setUpdateScoreListener(new GameView.UpdateScoreListener()
		{
			@Override
			public void onUpdateScore(int score)
			{
				scoreUpdate(score);
				
			}
		});
		
		// Game-over dialog built once and reused by the game-over listener and by the check at the
		// end of onCreate.
		final AlertDialog restartDialog = new AlertDialog.Builder(this).create();
		restartDialog.setTitle(R.string.game_over_title);
		restartDialog.setMessage(getResources().getString(R.string.restart_message));
		restartDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.restart_button), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
            {
				// The interstitial is shown only if loaded; the game is reset either way.
				if (interstitial != null)
                {
					interstitial.show(GameActivity.this);
                }
				// The fresh progress goes to the view and the view is redrawn, so the old board
				// disappears at once.
				gameProgress = new GameProgress();
				
				//now reset all the progress
				gameView.setGameProgress(gameProgress);
				gameView.invalidate();
            }
        });
		restartDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
            {
				restartDialog.cancel();
            }
        });
		
		gameView.setGameOverListener(new GameView.GameOverListener()
		{
			@Override
			public void onGameOver()
			{
				restartDialog.show();
			}
		});
		gameView.invalidate();
		// A restored game that already has no moves shows the game-over dialog at once instead of
		// waiting for a move.
		if(!gameView.stillCanMove())
		{
			restartDialog.show();
		}
	}
	
	/**
	 * Called for each score the view reports. The best score lives in record 0 of the user's game
	 * records; the user is saved and the score is queued for upload whether or not it beats the
	 * best.
	 */
	private void scoreUpdate(int score)
	{
		User user = ApplicationUtil.getUser(this);

		// With no records the previous best is 0, so any positive score creates one. Example: no
		// records and score 150 give one record holding 150; a later 120 leaves it at 150.
		int previousScore = 0;
		
		if (user.getGameRecords() != null && user.getGameRecords().size() > 0) 
		{
			previousScore = user.getGameRecords().get(0).getScore();
		}

		if (previousScore < score) 
		{
			// The first record gets the game, user and board ids so it matches what is queued for
			// the server.
			if (user.getGameRecords() == null || user.getGameRecords().size() == 0) 
			{
				user.setGameRecords(new ArrayList<GameRecord>());
				user.getGameRecords().add(new GameRecord());
				user.getGameRecords().get(0).setGameId(Constants.GAME_ID);
				user.getGameRecords().get(0).setIduser(user.getIduser());
				user.getGameRecords().get(0).setBoardId(Constants.BOARD_ID);
			}
			user.getGameRecords().get(0).setScore(score);
		}

		// The view gets the saved user so its display of the best score follows the update.
		ApplicationUtil.saveUser(this, user);
		gameView.setUser(user);

		// The queue is read and written under this lock, so the sending task below cannot save
		// over a score queued while it runs.
		synchronized (ApplicationUtil.class)
		{
			List<GameRecord> pendingSubmission = ApplicationUtil.getPendingSubmission(this);

			// Nothing saved yet means an empty queue.
			if (pendingSubmission == null) {
				pendingSubmission = new ArrayList<GameRecord>();
			}

            // Every reported score is queued, not only a new best.
            GameRecord record = new GameRecord();
            record.setBoardId(Constants.BOARD_ID);
            record.setIduser(user.getIduser());
            record.setGameId(Constants.GAME_ID);
            record.setScore(score);

			pendingSubmission.add(record);
			ApplicationUtil.savePendingSubmission(this, pendingSubmission);
		}
			

		
		// Captured so the background task can read and save the queue.
		final Activity activity = this;
		// Sends every queued score in turn. The records sent are taken off the queue only after
		// every call is accepted; an exception or error status keeps the whole saved queue, so
		// records already sent in that run are sent again next time.
		class SubmissionOperation extends AsyncTask<Void, Void, Void>
		{
			@Override
			protected Void doInBackground(Void... params)
			{
				try
				{
					// The queue is read without the lock; only the trim after sending takes it.
					List<GameRecord> pendingSubmission = ApplicationUtil.getPendingSubmission(activity);
					
					GameApiService gameApiService = GameApiServiceUtil.getGameApiService();
					for(GameRecord record: pendingSubmission)
					{
						Call<UserResponse> call = gameApiService.saveGameRecord(record);
						// execute() blocks until the server answers, which is allowed because this
						// runs on the background thread.
						Response<UserResponse> response = call.execute();
						if (!response.isSuccessful())
						{
							// A non-success status stops the loop and leaves the saved queue as it
							// was.
							return null;
						}
					}
					// Scores queued while these were sent stay queued behind them.
					synchronized (ApplicationUtil.class)
					{
						List<GameRecord> queued = ApplicationUtil.getPendingSubmission(activity);
						// Removes as many leading records as were sent. Example: 3 sent while 2
						// more were queued gives a saved list of 5; the first 3 are cleared and 2
						// remain.
						queued.subList(0, pendingSubmission.size()).clear();
						ApplicationUtil.savePendingSubmission(activity, queued);
					}
				}
				catch(Exception e)
				{
				}
				// Any exception, including a null queue read in the loop, ends the task quietly;
				// the queue stays for the next score's task.
				return null; 
			}

				
		}
	
		// A new task starts for each score; AsyncTask.execute runs tasks one at a time on its
		// default serial executor, so it follows earlier uploads.
		SubmissionOperation submissionOperation = new SubmissionOperation();
		submissionOperation.execute();			
	}
	
	/**
	 * Help button handler: on yes it shows the rewarded ad if one is loaded, and the view's
	 * options are refreshed only when the reward is earned.
	 */
	public void refresh(View view)
	{
		final AlertDialog helpDialog = new AlertDialog.Builder(this).create();
		helpDialog.setTitle(R.string.need_help);
		helpDialog.setMessage(getResources().getString(R.string.need_help_message));
		
		final Activity activity = this;
		helpDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				if (mAd != null)
                {
                    mAd.show(GameActivity.this, new OnUserEarnedRewardListener()
                    {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem)
                        {
                            Log.d("com.alvinor.blockpuzzle", "The user earned the reward.");
                            // No refresh is done without progress to act on.
                            if (gameProgress == null)
                            {
                                return;
                            }
                    		
                    		gameView.refreshOptions();
                        }
                    });
                    
                }
                else
                {
                	// With no loaded ad the user only sees a toast and nothing is refreshed.
                	Toast.makeText(activity, getResources().getString(R.string.video_not_ready), Toast.LENGTH_SHORT).show();
                }
			}
		});

		helpDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				helpDialog.dismiss();
			}
		});
		helpDialog.show();
	}
	
	/**
	 * Restart button handler: builds a new confirmation dialog on each tap; confirming shows the
	 * interstitial if loaded and gives the view a fresh GameProgress.
	 */
	public void restart(View view)
	{
		final AlertDialog restartDialog = new AlertDialog.Builder(this).create();
		restartDialog.setTitle(R.string.restart_title);
		restartDialog.setMessage(getResources().getString(R.string.restart_message));
		restartDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.restart_button), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
            {
				if (interstitial != null)
                {
					interstitial.show(GameActivity.this);
                }
				gameProgress = new GameProgress();
				
				//now reset all the progress
				gameView.setGameProgress(gameProgress);
            }
        });
		restartDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
			public void onClick(DialogInterface dialog, int which)
            {
				restartDialog.cancel();
            }
        });
		
		restartDialog.show();
	}
	
    /**
     * Requests a rewarded ad; when one loads it becomes mAd with the full-screen callback
     * attached. Dismissal or a failure to show starts the next load, so a new ad is fetched after
     * each use; a failed load is not retried here.
     */
    private void loadRewardAd()
    {
    	FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.d("com.alvinor.blockpuzzle", "Ad showed fullscreen content.");
                        // Cleared as soon as the ad is on screen so the help dialog cannot show it
                        // twice.
                        mAd = null;
                    }
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        Log.d("com.alvinor.blockpuzzle", "Ad dismissed fullscreen content.");
                        // Fetches the next ad so a later help request can be rewarded again.
                        loadRewardAd();
                    }
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        // Set the ad reference to null so you don't show the ad a second time.
                        Log.e("com.alvinor.blockpuzzle", "Ad failed to show fullscreen content.");
                        // The failed ad is dropped and another is requested in its place.
                        mAd = null;
                        loadRewardAd();
                    }
                    @Override
                    public void onAdImpression() {
                        // Called when an impression is recorded for an ad.
                        Log.d("com.alvinor.blockpuzzle", "Ad recorded an impression.");
                    }
                    @Override
                    public void onAdClicked() {
                        // Called when ad is clicked.
                        Log.d("com.alvinor.blockpuzzle", "Ad was clicked.");                                    
                    }
                };
        
        Log.d("com.alvinor.killersudoku", "fullScreenContentCallback: " + fullScreenContentCallback);
        
        RewardedAd.load(this, "YOUR_REWARDED_AD_UNIT_ID",
        adRequest, new RewardedAdLoadCallback()
        {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
            	Log.d("com.alvinor.blockpuzzle", loadAdError.getMessage());
                // The help dialog then shows the not-ready toast.
                mAd = null;
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd)
            {
                mAd = rewardedAd;
                Log.d("com.alvinor.blockpuzzle", "Ad was loaded.");
                
                Log.d("com.alvinor.blockpuzzle", "mAd: "+ mAd);
                
                // Attached to each loaded ad, since every load gives a new RewardedAd object.
                mAd.setFullScreenContentCallback(fullScreenContentCallback);
            }
        });
    }
}
