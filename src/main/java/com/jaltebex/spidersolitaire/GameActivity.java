/*
 * Runs the game's activity on top of GLGame: it creates the BoardView screen and keeps a 300 ms
 * main-thread loop (runUpdateLoop) that reads request flags raised by BoardView, clears them and
 * answers them with platform calls. Sign-in goes from a silent or interactive Google sign-in to
 * the Games clients, then Firebase auth with the Play Games server auth code, then the player
 * profile and a Firestore read of the user document. Progress lives in the static GameSave
 * saveData, which is written to activity-private preferences and merged into a "users" or
 * "users_test" document; cloud statistics replace local ones when they count more games. Consent
 * callbacks raise consentFinished, which the loop turns into a single ads initialization and
 * interstitial preload.
 */
package com.jaltebex.spidersolitaire;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.Timestamp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.jaltebex.impl.GLGame;

import boot.Bootstrap;

import telemetry.Telemetry;

import app.audio.Music;
import core.Screen;

import app.effects.AssetManager;
import app.effects.PlayerStats;

import exec.MainExecutor;

import app.ui.CountryIndex;
import app.ui.GameEntry;
import app.ui.GameFlags;
import app.ui.GameSave;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Most coordination with BoardView goes through public flags: the board raises a flag,
 * runUpdateLoop or onDrawFrame clears it before acting, so each raise is handled once. Several
 * statics here are read by other classes as shared game state.
 */
@SuppressWarnings("Convert2Lambda")
public class GameActivity extends GLGame {
    /**
     * signedIn is recomputed from isSignedIn() at the top of every runUpdateLoop pass, so code
     * outside the loop sees a value up to one tick old.
     */
    public static boolean signedIn = false, signInRequested = false;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * One shared generator feeds ratingOffset, the matchmaking wait and every random choice in
     * startOnlineMatch.
     */
    public static final Random random = new Random();
    private FirebaseFirestore firestore;
    private FirebaseAuth firebaseAuth;
    /**
     * Drawn once per class load, in 1..9999. buildProfileMap subtracts it from ratingStored and
     * playerLevelStored and applyCloudData adds it back, so the cloud holds plain numbers while
     * the in-memory fields hold shifted ones. Example: offset 1234 and ratingStored 2734 upload as
     * iRating 1500.
     */
    public static final int ratingOffset = random.nextInt(9999) + 1;
    /**
     * Posted to handler; each run calls runUpdateLoop, which re-posts it with a 300 ms delay until
     * the activity is finishing.
     */
    Runnable updateTask;
    Handler handler;
    /**
     * Posted to the UI thread from onDrawFrame when boardView.adCheckPending is raised; it shows a
     * fresh loaded ad or starts a new load.
     */
    Runnable adCheckTask;
    /**
     * Created by loadSaveData in onCreate. Most readers dereference it without a null check, so it
     * must be loaded before the update loop, back handling or achievement checks run.
     */
    public static GameSave saveData = null;
    /**
     * Defaults until fetchRemoteConfig replaces them; that fetch forces middleAdTime up to at
     * least 1 and puts stageNum back to 500000 when the remote value is zero or negative.
     */
    public static int middleAdTime = 30, shadowOffset = 5, noneFaceActive = 0, appPowerType = 0, stageNum = 500000;
    /**
     * Holds the LastConnectTime read from the cloud user document; a successful sign-out clears
     * it.
     */
    public static Timestamp lastConnectTime = null;
    /**
     * adShowing turns true just before an interstitial is shown and false on dismissal, a load
     * failure, a missing consent, or when the restart path sees animPhase reach 7. paused follows
     * the lifecycle callbacks.
     */
    public static boolean adShowing = false, paused;
    public static FirebaseAnalytics analytics;
    public SaveTask saveTask;
    public final String saveKey = "savegame";
    public GoogleSignInClient signInClient;
    public ReviewManager reviewManager;
    public GoogleSignInAccount account;
    public LeaderboardsClient leaderboardsClient;
    public AchievementsClient achievementsClient;
    public PlayersClient playersClient;
    /**
     * Holds System.nanoTime() of the last successful top-score load, or 0 after a failed one; the
     * loop only serves a "more scores" request when this is non-zero and more than 3 s old.
     */
    public float lastScoreTime = 0.0f;
    /**
     * The buffer from the latest score load, handed back to loadMoreScores as the paging anchor.
     */
    public LeaderboardScoreBuffer leaderboardBuffer = null;
    private InterstitialAd interstitialAd;
    /**
     * versionCode is replaced by the installed package version in onCreate and stays 47 if that
     * lookup throws. remoteVersionCode stays 0 until remote config yields "app_vercode", and 0
     * turns the version check off. pendingAction is compared against GameFlags.mode and
     * GameFlags.speed in the loop.
     */
    public int versionCode = 47, remoteVersionCode = 0, pendingAction = -1;
    private ConsentInformation consentInfo;
    /**
     * Set when a matchmaking request needs sign-in first; the loop turns it back into
     * searchRequested once the player is signed in and lockPrimary.uriSet is true.
     */
    private boolean signInPending = false;
    /**
     * pendingSince is a currentTimeMillis stamp; once retryPending is set, the loop waits more
     * than 1000 ms after it before retrying the search or the sign-in.
     */
    private long pendingSince = 0;
    private boolean retryPending = false;
    /**
     * currentTimeMillis of the last cloud upload made through saveAndUpload, used to throttle
     * uploads.
     */
    long lastUploadTime = 0;
    /**
     * Raised by onResume so the silent sign-in runs from the update loop instead of inside the
     * lifecycle callback.
     */
    public boolean signInOnResume = false;
    /**
     * Counts syncCloudProfile reads that found LastConnectTime at least 10 minutes old; only the
     * first two of them push a new upload.
     */
    public int connectRetries = 0;
    /**
     * Gates boardView.restartGame in the restart-after-ad path. It is raised offline, when
     * animPhase reaches 7, when consent forbids ads, and on every GL surface creation.
     */
    private boolean restartAllowed = false;
    public BoardView boardView = null;
    /**
     * The first surface creation loads the world textures; later creations reload assets instead.
     */
    boolean firstSurface = true;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that constructs the activity; onSurfaceChanged uses it to leave the GL thread.
     */
    Handler surfaceHandler = new Handler();
    /**
     * Guards initMobileAds so ads are initialized once per activity instance.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Raised by either consent callback and consumed by runUpdateLoop, which starts ads on the
     * main thread at its next pass.
     */
    private boolean consentFinished = false;

    /**
     * Builds the three Games clients for this account and sends Games popups to glView. Firebase
     * auth and the two leaderboard loads then start side by side, while the profile load waits for
     * Firebase auth to succeed.
     */
    private void onSignedIn(GoogleSignInAccount account) {
        leaderboardsClient = Games.getLeaderboardsClient(this, account);
        achievementsClient = Games.getAchievementsClient(this, account);
        playersClient = Games.getPlayersClient(this, account);
        Games.getGamesClient(this, account).setViewForPopups(this.glView);
        authenticateFirebase(account);
        loadPlayerRank();
        loadTopScores();
    }

    /**
     * With these cleared, the leaderboard loaders, the score submit and the achievement calls all
     * return early until the next sign-in.
     */
    private void clearGameClients() {
        leaderboardsClient = null;
        playersClient = null;
        achievementsClient = null;
    }

    private void fetchAppSetId() {
        AppSet.getClient(this).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo info) {
                info.getScope();
                info.getId();
            }
        });
    }

    /**
     * A successful update moves on to showConsentForm; a failed one raises consentFinished at
     * once, so ads are still initialized on the next loop pass and loadInterstitialAd then applies
     * canRequestAds.
     */
    private void requestConsentInfo() {
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInfo = UserMessagingPlatform.getConsentInformation(this);

        consentInfo.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        showConsentForm();
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(@NonNull FormError formError) {
                        consentFinished = true;
                    }
                });
    }

    /**
     * Runs only from runUpdateLoop inside its boardView null check, so boardView is present here.
     * Initialization completion is not awaited; the interstitial preload starts right away.
     */
    @SuppressWarnings("ExtractMethodRecommender")
    private void initMobileAds() {
        // getAndSet returns the old value, so only the first caller gets past. This matters
        // because consentFinished can be raised more than once, by a failed consent update and again
        // by the form dismissal.
        if (initStarted.getAndSet(true)) return; // run exactly once
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // State 2 means no show is waiting, so the first ad that loads is kept rather than shown;
        // a later state of 1 from the board makes the load callback or adCheckTask show it.
        boardView.adShowState = 2;
        loadInterstitialAd();
    }


    /**
     * Wraps one int parameter in a Bundle. analytics is assigned in onCreate, so a call before
     * then dereferences null.
     */
    public static void logEvent(String eventName, String paramName, int value) {
        Bundle params = new Bundle();
        params.putInt(paramName, value);
        analytics.logEvent(eventName, params);
    }

    /**
     * String variant of logEvent with the same requirement that onCreate has already set
     * analytics.
     */
    public static void logStringEvent(String eventName, String paramName, String value) {
        Bundle params = new Bundle();
        params.putString(paramName, value);
        analytics.logEvent(eventName, params);
    }

    /**
     * Fetches the signed-in player's own score on the online rankings board; the literals 2 and 0
     * match the all-time span and public collection that loadTopScores names through
     * LeaderboardVariant constants.
     */
    private void loadPlayerRank() {
        if (leaderboardsClient == null) {
            return;
        }
        leaderboardsClient.loadCurrentPlayerLeaderboardScore(getString(R.string.leaderboard_onlinerankings), 2, 0).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardScore> annotatedData) {
                LeaderboardScore score = annotatedData.get();
                // No score on that board gives a null result, and the stored rank entry is then
                // left unchanged.
                if (score == null) {
                    return;
                }
                int rank = (int) score.getRank();
                if (AssetManager.playerRankEntry == null) AssetManager.playerRankEntry = new GameEntry();
                // The entry is created once and refilled on every successful load, always with
                // list index 0.
                AssetManager.playerRankEntry.populate(score.getScoreHolderDisplayName(), score.getScoreHolder().getPlayerId(), score.getScoreTag(), score.getRawScore(), rank, score.getScoreHolderIconImageUri(), 0);

                // The rank goes to lockPrimary only when a game with a player side exists;
                // lockPrimary itself is assumed to be non-null.
                if (boardView != null && boardView.game != null && boardView.game.playerSide != null) {
                    AssetManager.lockPrimary.rank = rank;
                }
            }
        });
    }

    /**
     * Runs after Firebase sign-in succeeds. It hands the Games player's name, id and icon uri to
     * lockPrimary, then reads or creates the cloud profile.
     */
    private void loadPlayerProfile() {
        if (playersClient == null) {
            return;
        }
        playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                AssetManager.lockPrimary.setImage(player.getDisplayName(), player.getPlayerId(), player.getIconImageUri());
                if (firestore != null) {
                    syncCloudProfile();
                }
            }
        });
    }

    /**
     * Loads the top 10 all-time public scores. Success stamps lastScoreTime before handing off to
     * handleTopScores; failure resets it to 0, which keeps the loop's "more scores" branch from
     * firing.
     */
    private void loadTopScores() {
        if (leaderboardsClient == null) {
            return;
        }
        leaderboardsClient.loadTopScores(getString(R.string.leaderboard_onlinerankings), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC, 10).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                lastScoreTime = System.nanoTime();
                handleTopScores(annotatedData);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                lastScoreTime = 0.0f;
            }
        });
    }

    /**
     * The server auth code exists because onCreate builds the sign-in options with
     * requestServerAuthCode. The listener is registered with this activity, so the Tasks API drops
     * it if the activity stops first, and the profile load is then skipped.
     */
    private void authenticateFirebase(GoogleSignInAccount account) {
        AuthCredential credential = PlayGamesAuthProvider.getCredential(account.getServerAuthCode());
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<Object>() {
            @Override
            public void onComplete(@NonNull Task<Object> task) {
                if (task.isSuccessful()) {
                    loadPlayerProfile();
                }
            }
        });
    }

    /**
     * The Firebase sign-out is immediate, while the Google sign-out completes asynchronously. The
     * Games clients are cleared whether or not it succeeds, but lastConnectTime is cleared only on
     * success.
     */
    private void signOut() {
        if (firebaseAuth != null) {
            firebaseAuth.signOut();
        }
        signInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    lastConnectTime = null;
                } else {
                    logSignInError(task.getException(), "SignOut Fail");
                }
                clearGameClients();
            }
        });
    }

    /**
     * Compares by reference: the same account object is ignored, while any new object, even for
     * the same user, rebuilds the clients and reruns the whole sign-in chain.
     */
    public void setAccount(GoogleSignInAccount account) {
        if (this.account != account) {
            this.account = account;
            onSignedIn(account);
        }
    }

    /**
     * isSignedIn also needs a player id, so this still launches the sign-in intent when a Google
     * account exists but the profile has not loaded yet. The result comes back to onActivityResult
     * under code 9001.
     */
    public void startSignIn() {
        if (!isSignedIn()) {
            startActivityForResult(signInClient.getSignInIntent(), 9001);
        }
    }

    /**
     * Called every 300 ms on the main thread through handler. Each block follows the same pattern:
     * test a flag on boardView, clear it, then act. The order matters: a flag raised by an earlier
     * block in one pass, such as quitRequested from the version check, is handled later in that
     * same pass, while searchRequested raised by the signInPending block is only acted on at the
     * next pass.
     */
    public void runUpdateLoop() {
        signedIn = isSignedIn();

        if (boardView != null) {
            // isPackageValid returns true when the package name fails its fixed checks, and that
            // finishes the activity; a passing name clears autoMoveOn so the check runs once, then
            // keeps the screen on.
            if (boardView.autoMoveOn && boardView.animPhase > 1.5f && AssetManager.lockPrimary != null) {
                if (isPackageValid()) {
                    finish();
                } else {
                    boardView.autoMoveOn = false;
                    keepScreenOn();
                }
            }

            if (boardView.animationsOn) {
                // The same condition selects the "users" collection over "users_test". A remote
                // version newer than versionCode keeps animations on, except in modes 0 and 8, and
                // turns on updateAvailable.
                if (GameFlags.count == GameFlags.level) {
                    // Until remote config delivers a positive app_vercode nothing here changes and
                    // animationsOn stays set, so the check repeats each pass. In modes 0 and 8 an
                    // outdated build also leaves the flag set, so the check keeps repeating until
                    // the mode changes.
                    if (remoteVersionCode > 0) {
                        if (isVersionOutdated()) {
                            if (boardView.gameMode != 0 && boardView.gameMode != 8) {
                                boardView.animationsOn = false;
                                boardView.updateAvailable = true;
                            }
                        } else {
                            boardView.animationsOn = false;
                        }
                    }
                } else if (pendingAction == GameFlags.mode) {
                    boardView.animationsOn = false;
                } else if (pendingAction == GameFlags.speed) {
                    boardView.animationsOn = false;
                    boardView.quitRequested = true;
                }
            }

            // The silent sign-in asked for by onResume is started here, once per resume.
            if (signInOnResume) {
                signInOnResume = false;
                trySilentSignIn();
            }

            // Consumed before initMobileAds, whose own atomic guard stops a second initialization
            // when consent raises the flag again.
            if (consentFinished) {
                consentFinished = false;
                fetchAppSetId();
                initMobileAds();
            }

            // The request is reset to 0 before it is applied; setOrientationMode knows 1, 2 and 3
            // and ignores other positive values.
            if (boardView.orientationRequest > 0) {
                int orientationMode = boardView.orientationRequest;
                boardView.orientationRequest = 0;
                setOrientationMode(orientationMode);
            }

            if (boardView.facebookRequested) {
                boardView.facebookRequested = false;
                openFacebookPage();
            }

            if (boardView.developerPageRequested) {
                boardView.developerPageRequested = false;
                openDeveloperPage();
            }

            if (boardView.promoAppRequested) {
                boardView.promoAppRequested = false;
                // promoAppIndex must be a valid index into appPackages, or this throws on the main
                // thread.
                openMarketPage(boardView.appPackages[boardView.promoAppIndex]);
            }

            if (boardView.reviewRequested) {
                boardView.reviewRequested = false;
                requestReview();
            }


            if (boardView.updateRequested) {
                boardView.updateRequested = false;
                openMarketPage(getPackageName());
            }


            // A signed-out search is dropped on the next pass. When the search block set
            // signInPending for it, that flag brings the search back after sign-in.
            if (!signedIn && boardView.searchingOpponent) {
                boardView.searchingOpponent = false;
            }

            // Starts a matchmaking wait. searchWait becomes a random target of 5 to 19, and the match
            // starts once searchTime passes it. Without a player id, sign-in is started first and
            // signInPending resumes the flow later.
            if (boardView.searchRequested && boardView.searchingOpponent == false) {
                boardView.searchRequested = false;
                boardView.searchingOpponent = true;
                BoardView.paused = false;
                boardView.searchTime = 0.0f;

                // When signed in but without an icon uri, startSignIn returns at once because
                // isSignedIn is already true, so signInPending just waits here for uriSet to turn
                // true.
                if (signedIn) {
                    if (AssetManager.lockPrimary.uriSet) {
                        // The "searching" message only appears when autoSaveCounter is 0.
                        if (boardView.autoSaveCounter == 0) {
                            boardView.messageBox.start(100.0f, 1.9f, getResources().getString(R.string.SearchingforOpponent));
                        }
                        boardView.searchWait = random.nextInt(15) + 5;
                    } else {
                        if (isOnline()) {
                            signInPending = true;
                            signInRequested = false;
                            startSignIn();
                        } else {
                            Toast.makeText(this, getResources().getString(R.string.InternetNotConnected), Toast.LENGTH_SHORT).show();
                            boardView.searchingOpponent = false;
                        }
                    }

                } else {
                    signInPending = true;
                    startSignIn();
                }
            }

            // searchTime is advanced by the board and must pass searchWait while the board is not
            // paused. Example: searchWait 12 starts the match on the first pass after searchTime
            // exceeds 12.
            if (boardView.searchingOpponent && !BoardView.paused && boardView.searchTime > (boardView.searchWait)) {
                boardView.searchingOpponent = false;
                startOnlineMatch();
            }

            // Once the profile is complete, this raises searchRequested again and clears
            // searchingOpponent, so the search block starts a fresh wait on the next pass.
            if (signInPending) {
                if (signedIn) {
                    if (AssetManager.lockPrimary.uriSet) {
                        signInPending = false;
                        boardView.searchRequested = true;
                        boardView.searchingOpponent = false;
                    }
                }
            }


            // Dragging more than 1.5 time units into a search cancels it and resets
            // autoSaveCounter, so the next search shows its message again.
            if (boardView.dragging && boardView.searchingOpponent && boardView.searchTime > (1.5f)) {
                boardView.dragging = false;
                boardView.searchingOpponent = false;
                boardView.searchRequested = false;
                BoardView.paused = false;
                boardView.autoSaveCounter = 0;
            }

            // Retries only after more than 1000 ms since pendingSince; a signed-in player goes
            // straight back to searching, otherwise sign-in is started with signInPending set.
            if (retryPending) {
                if (System.currentTimeMillis() - pendingSince > 1000) {
                    retryPending = false;
                    if (signedIn) {
                        boardView.searchRequested = true;
                    } else {
                        signInPending = true;
                        startSignIn();
                    }
                }
            }

            // The nanosecond gap is scaled to seconds. Example: a load at t and a request at t+1 s
            // leaves the flag set until the first pass after t+3 s; a failed load (lastScoreTime
            // 0) keeps it waiting until a top-score load succeeds.
            if (boardView.moreScoresRequested && lastScoreTime > 0.0f && ((System.nanoTime() - lastScoreTime) * 1e-09f) > 3.0f) {
                boardView.moreScoresRequested = false;
                loadMoreScores();
            }

            if (boardView.signInWanted) {
                boardView.signInWanted = false;
                startSignIn();
            }

            if (boardView.signOutRequested) {
                boardView.signOutRequested = false;
                signOut();
            }

            // Leaving a match result turns into an ad check, which onDrawFrame consumes on the GL
            // thread and runs on the UI thread through adCheckTask.
            if (boardView.matchResultLeft) {
                boardView.matchResultLeft = false;
                boardView.adCheckPending = true;
            }

            if (boardView.quitRequested) {
                boardView.quitRequested = false;
                finish();
            }

            // submitScore returns without submitting when the profile is not fully signed in or
            // the leaderboard client is missing.
            if (boardView.scoreSubmitPending) {
                boardView.scoreSubmitPending = false;
                submitScore();
            }

            // Runs checkAchievements, which stops quietly when the client, the board's achievement
            // flags or the mode 3 statistics are missing.
            if (boardView.achievementCheckPending) {
                boardView.achievementCheckPending = false;
                checkAchievements();
            }

            if (boardView.achievementsRequested) {
                boardView.achievementsRequested = false;
                showAchievements();
            }

            // Local save every time, cloud upload at most once per 2000 ms through saveAndUpload.
            if (boardView.saveRequested) {
                boardView.saveRequested = false;
                saveProgress();
            }

            // While an ad is loading, the show request stays raised and is retried on every pass.
            if (boardView.interstitialRequested && !boardView.adLoading) {
                boardView.interstitialRequested = false;
                showInterstitial();
            }

            // The write runs on a background SaveTask; with no saveData it is skipped, and any
            // exception from starting the task is swallowed.
            if (boardView.needsSave) {
                boardView.needsSave = false;

                try {
                    if (saveData == null) {
                    } else {
                        saveTask = new SaveTask(this);
                        saveTask.execute(new Void[0]);
                    }
                } catch (Exception e) {
                }
            }

            // Online with no ad showing, the restart waits for animPhase to reach 7. Example:
            // animPhase 3 keeps waiting, and animPhase 7.2 raises restartAllowed and restarts in
            // the same pass.
            if (boardView.restartAfterAd) {
                if (adShowing == false) {
                    if (isOnline() == false) {
                        restartAllowed = true;
                    } else {
                        if (boardView.animPhase >= 7.0f) {
                            restartAllowed = true;
                        }
                    }

                    // Restart needs both restartAllowed and animPhase of at least 1. Offline, the 7.0
                    // wait is skipped.
                    if (restartAllowed && boardView.animPhase >= 1.0f) {
                        restartAllowed = false;
                        boardView.restartAfterAd = false;
                        boardView.restartGame();
                    }
                } else {
                    // An ad still marked as showing is treated as over once animPhase reaches 7,
                    // so the next pass can restart.
                    if (boardView.animPhase >= 7.0f) {
                        restartAllowed = true;
                        adShowing = false;
                    }
                }
            }

            if (boardView.matchState >= 2 && boardView.matchState <= 5) {
                if (boardView.game.classicMode) {
                    if (GameFlags.onlineMatch) {
                    }
                }
            }


        }

        // The loop stops re-posting once finish() has been called, including from this same pass.
        if (!isFinishing()) {
            handler.postDelayed(updateTask, 300);
        }

    }

    /**
     * Serves both the first top-10 load and each loadMoreScores page. scoresLoading is cleared
     * even when the buffer is null, so the board stops waiting in either case.
     */
    public void handleTopScores(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
        LeaderboardScoreBuffer buffer = annotatedData.get().getScores();

        if (boardView != null) {
            boardView.scoresLoading = false;
        }

        if (buffer == null) {
            return;
        }
        // Entries outside ranks 1..200 leave their slot untouched, so an older entry can remain in
        // that index.
        int bufferSize = buffer.getCount();
        for (int i = 0; i < bufferSize; i++) {
            LeaderboardScore score = buffer.get(i);
            int rank = (int) score.getRank();
            // Only ranks 1 to 200 fill rankingEntries, and slot i follows the buffer order, not the
            // rank.
            if (rank > 0 && rank < 201) {
                if (AssetManager.rankingEntries[i] == null) AssetManager.rankingEntries[i] = new GameEntry();
                AssetManager.rankingEntries[i].populate(score.getScoreHolderDisplayName(), score.getScoreHolder().getPlayerId(), score.getScoreTag(), score.getRawScore(), rank, score.getScoreHolderIconImageUri(), i);
            }
        }

        leaderboardBuffer = buffer;

        if (boardView != null) {
            if (boardView.rankingList != null) {
                // The list row count follows the buffer size, capped at 200. Example: 225 buffered
                // scores give 200 rows.
                boardView.rankingList.rowCount = bufferSize;

                if (boardView.rankingList.rowCount >= 200) {
                    boardView.rankingList.rowCount = 200;
                }
            }
        }

        buffer.release();
    }

    /**
     * Writes the full profile with merge, so fields not in this map keep their cloud values.
     * Success re-runs syncCloudProfile, which now finds the document and a fresh timestamp.
     */
    public void uploadProfile() {
        if (!isSignedIn()) {
            if (boardView != null) {
                if (isOnline() == true) {
                    boardView.messageBox.start(0.0f, 1.2f, "Not SignIn");
                }
            }
            return;
        }

        final GameEntry entry = AssetManager.lockPrimary;
        String playerId = entry.playerId;

        // An empty or null id would give an invalid document path, so nothing is written until the
        // profile load has supplied one.
        if (playerId == null || playerId.equals("")) {
            return;
        }

        // Same rule as the version check in runUpdateLoop: only when GameFlags.count equals
        // GameFlags.level does the data go to "users".
        String collectionName = GameFlags.count == GameFlags.level ? "users" : "users_test";
        DocumentReference userDocRef = firestore.collection(collectionName).document(entry.playerId);

        Map<String, Object> data = new HashMap<>();
        data.put("Os", "Android");
        data.put("Vip", "0");

        if (boardView != null) {
            data.put("Country", CountryIndex.getCountryIndex(boardView.countryCode));
        }

        data.put("Name", entry.playerName);

        if (firebaseAuth != null) {
            data.put("author_uid", firebaseAuth.getUid());
        }

        // A server-side timestamp; syncCloudProfile reads it back as a Timestamp to compute how
        // long ago the last connect was.
        data.put("LastConnectTime", FieldValue.serverTimestamp());

        data.putAll(buildProfileMap());

        userDocRef.set(data, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                syncCloudProfile();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Two steps: request the review info, then launch the flow with it. The flow's outcome is not
     * used, and a failed request simply shows nothing.
     */
    void requestReview() {
        reviewManager = ReviewManagerFactory.create(this);

        com.google.android.play.core.tasks.Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull com.google.android.play.core.tasks.Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    com.google.android.play.core.tasks.Task<Void> flow = reviewManager.launchReviewFlow(GameActivity.this, reviewInfo);
                    flow.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull com.google.android.play.core.tasks.Task<Void> task) {
                            task.isSuccessful();
                        }
                    });

                }
            }
        });
    }

    /**
     * The values are read even when the fetch fails, since getLong then returns the last activated
     * value or 0 for a missing key. With nothing available: remoteVersionCode stays 0 (version
     * check off), stageNum becomes 500000 and middleAdTime 1.
     */
    public void fetchRemoteConfig() {
        Task<Boolean> request = remoteConfig.fetchAndActivate();
        request.addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                task.isSuccessful();

                try {
                    remoteVersionCode = (int) remoteConfig.getLong("app_vercode");
                    stageNum = (int) remoteConfig.getLong("stage_num");

                    if (stageNum <= 0) {
                        stageNum = 500000;
                    }

                    middleAdTime = (int) remoteConfig.getLong("iMiddleAdTime");
                    if (middleAdTime <= 0) {
                        middleAdTime = 1;
                    }

                    noneFaceActive = (int) remoteConfig.getLong("iNoneFaceActive");
                    appPowerType = (int) remoteConfig.getLong("iAppPowerType");
                } catch (Exception e) {
                }

            }
        });

    }

    public void initSdks() {
        Bootstrap.initialize(this);
        Telemetry.getInstance().start(MainExecutor.get());
    }

    /**
     * Compares total games played (wins + losses + draws over the 9 modes) between the device and
     * the cloud map. Cloud data wins only when strictly larger: local 40 against cloud 42 applies
     * the cloud, 42 against 42 keeps local. A missing or mistyped cloud mode aborts with no
     * change, while a null local statistics entry throws to the caller.
     */
    public void compareStatistics(Map<String, Object> data) {
        long cloudGames = 0;
        long localGames = 0;
        for (int i = 0; i < 9; i++) {
            localGames += saveData.statistics[i].wins + saveData.statistics[i].losses + saveData.statistics[i].draws;
        }

        for (int i = 0; i < 9; i++) {
            try {
                Map<String, Object> modeStats = (Map<String, Object>) data.get("statistics" + i);
                cloudGames += (Long) modeStats.get("iWin") + (Long) modeStats.get("iLose") + (Long) modeStats.get("iDraw");
            } catch (Exception e) {
                return;
            }
        }

        if (cloudGames > localGames) {
            applyCloudData(data);
        }
    }

    /**
     * Reads the user document. A missing document is created through uploadProfile when online.
     * For an existing one, a LastConnectTime at least 600 s old counts as a stale connect: the
     * first two compare and upload (without the profile map), whose success calls back here with a
     * fresh timestamp. Later stale reads only compare. Example: last connect an hour ago gives
     * connectRetries 1, compare, upload, then a re-read about 0 s old that records
     * lastConnectTime.
     */
    public void syncCloudProfile() {
        // Signed out, this only starts sign-in, and only once the board exists.
        if (isSignedIn() == false) {
            if (boardView != null) {
                startSignIn();
            }
            return;
        }

        String collectionName = GameFlags.count == GameFlags.level ? "users" : "users_test";

        DocumentReference docRef = firestore.collection(collectionName).document(AssetManager.lockPrimary.playerId);
        com.google.android.gms.tasks.Task<DocumentSnapshot> request = docRef.get();
        request.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    return;
                }

                DocumentSnapshot doc = task.getResult();
                if (!doc.exists()) {
                    if (isOnline() == true) {
                        uploadProfile();
                    }
                    return;
                }

                // A missing LastConnectTime, a failed cast or any error from applyCloudData is
                // swallowed here, leaving local data as it is.
                try {
                    Map<String, Object> data = doc.getData();

                    Timestamp timeStamp = (Timestamp) data.get("LastConnectTime");
                    Timestamp currentTime = Timestamp.now();

                    long secondsSinceConnect = currentTime.getSeconds() - timeStamp.getSeconds();

                    if (secondsSinceConnect >= 10 * 60) {
                        connectRetries++;

                        if (connectRetries <= 2) {
                            compareStatistics(data);
                            uploadPlayerData(false);
                        } else {
                            lastConnectTime = timeStamp;
                            compareStatistics(data);
                        }
                    } else {
                        lastConnectTime = timeStamp;
                        compareStatistics(data);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Opens a fixed web page; when no app can handle it the exception is swallowed and nothing
     * opens.
     */
    public void openFacebookPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://social.example/studio")));
        } catch (Exception e) {
        }
    }

    /**
     * The board is built once and then reused on every later call. The country comes from the SIM
     * or network in lower case, falling back to the locale's country code, which Locale gives in
     * upper case.
     */
    @Override
    public Screen getStartScreen() {
        if (boardView == null) {
            boardView = new BoardView(this, getResources().getDisplayMetrics().xdpi, getResources().getDisplayMetrics().ydpi);

            boardView.countryCode = detectCountry();
            String country = getResources().getConfiguration().locale.getCountry();

            if (boardView.countryCode == null) {
                boardView.countryCode = country;
            }

            boardView.attachTouchListener(glView);
        }

        return boardView;
    }

    /**
     * Reads the save from this activity's private preferences under saveKey; writeSaveData writes
     * to the same place.
     */
    public void loadSaveData() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        saveData = new GameSave(prefs, saveKey);
    }

    /**
     * Asks for 25 more scores after leaderboardBuffer and sends them through handleTopScores like
     * the first page.
     */
    public void loadMoreScores() {
        if (isSignedIn() == false) {
            startSignIn();
            return;
        }

        if (leaderboardBuffer == null) {
            return;
        }

        if (leaderboardsClient == null) {
            return;
        }

        leaderboardsClient.loadMoreScores(leaderboardBuffer, 25, 0).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
            @Override
            public void onSuccess(AnnotatedData<LeaderboardsClient.LeaderboardScores> annotatedData) {
                handleTopScores(annotatedData);
            }
        });
    }

    /**
     * Like uploadProfile but without the Os and Vip fields, and the settings and statistics map is
     * only added when includeProfile is true. Its success handler calls syncCloudProfile, which
     * ends the cycle once the fresh timestamp is under 10 minutes old.
     */
    public void uploadPlayerData(boolean includeProfile) {
        if (!isSignedIn()) {
            if (boardView != null) {
                if (isOnline() == true) {
                    boardView.messageBox.start(0.0f, 1.2f, "Not SignIn");
                }
            }
            return;
        }

        final GameEntry entry = AssetManager.lockPrimary;
        String playerId = entry.playerId;

        if (playerId == null || playerId.equals("")) {
            return;
        }

        String collectionName = GameFlags.count == GameFlags.level ? "users" : "users_test";
        DocumentReference userDocRef = firestore.collection(collectionName).document(entry.playerId);

        Map<String, Object> data = new HashMap<>();

        if (boardView != null) {
            data.put("Country", CountryIndex.getCountryIndex(boardView.countryCode));
        }

        data.put("Name", entry.playerName);

        if (firebaseAuth != null) {
            data.put("author_uid", firebaseAuth.getUid());
        }

        data.put("LastConnectTime", FieldValue.serverTimestamp());

        if (includeProfile) {
            data.putAll(buildProfileMap());
        }

        userDocRef.set(data, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                syncCloudProfile();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Flattens saveData into the Firestore field names that applyCloudData and compareStatistics
     * read back. Rating and level are uploaded with ratingOffset removed. A null mode statistic is
     * left out, which makes a later compareStatistics give up. Returns an empty map when nothing
     * is loaded.
     */
    public Map<String, Object> buildProfileMap() {
        Map<String, Object> data = new HashMap<>();

        if (saveData != null) {
            data.put("bMusic", saveData.music);
            data.put("iGameMode", saveData.gameMode);
            data.put("iScreenMode", saveData.screenMode);
            data.put("iStyleCardFront", saveData.cardFront);
            data.put("iStyleCardBack", saveData.cardBack);
            data.put("iStyleBackground", saveData.background);
            data.put("iSuits", saveData.suits);
            data.put("iRating", saveData.ratingStored - ratingOffset);
            data.put("iPlayerLevel", saveData.playerLevelStored - ratingOffset);
            data.put("iPlayerExp", saveData.playerExp);
            data.put("bEffectSound", saveData.effectSound);
            data.put("iMaxRank", saveData.maxRank);
            data.put("bRightHand", saveData.rightHanded);
            data.put("iMinusRating", saveData.minusRating);
            data.put("iDisconnectWin", saveData.disconnectWin);

            for (int i = 0; i < 9; i++) {
                Map<String, Object> modeStats;

                if (saveData.statistics[i] != null) {
                    modeStats = new HashMap<>();
                    modeStats.put("iWin", saveData.statistics[i].wins);
                    modeStats.put("iLose", saveData.statistics[i].losses);
                    modeStats.put("iDraw", saveData.statistics[i].draws);
                    modeStats.put("iStreak", saveData.statistics[i].streak);
                    modeStats.put("iWinStreakRecord", saveData.statistics[i].winStreakRecord);
                    modeStats.put("iScoreRecord", saveData.statistics[i].scoreRecord);
                    modeStats.put("lTotalScore", saveData.statistics[i].totalScore);
                    modeStats.put("lTotalClickRate", saveData.statistics[i].totalCompletion);
                    modeStats.put("lTotalTime", saveData.statistics[i].totalTime);
                    modeStats.put("fMinimalTime", saveData.statistics[i].bestTime);
                    modeStats.put("iMinimalMove", saveData.statistics[i].minimalMove);
                    modeStats.put("iTotalMove", saveData.statistics[i].totalMove);
                    modeStats.put("iTotalUndoCnt", saveData.statistics[i].totalUndoCnt);
                    data.put("statistics" + i, modeStats);
                }
            }
        }

        return data;
    }

    /**
     * Without ad consent the ad state is reset and restartAllowed raised, so a restart waiting on
     * an ad can go ahead. Otherwise one interstitial is loaded into interstitialAd.
     */
    public void loadInterstitialAd() {
        if (!consentInfo.canRequestAds()) {
            boardView.adLoading = false;
            interstitialAd = null;
            boardView.animPhase = 0.0f;
            restartAllowed = true;
            adShowing = false;
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this, getResources().getString(R.string.ad_inte_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;

                // Dismissal resets the ad state and preloads the next ad; failing to show or
                // showing clears the reference so the same ad is never shown twice.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        boardView.animPhase = 0.0f;
                        adShowing = false;
                        loadInterstitialAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        interstitialAd = null;
                    }
                });

                // adAge restarts at 0 for each new ad; adCheckTask treats an ad older than 1800 as
                // stale and loads a new one.
                boardView.adAge = 0.0f;
                boardView.adLoading = false;

                // adShowState 1 means a show was asked for before the ad finished loading. Setting it
                // to 2 makes that show happen only once.
                if (boardView.adShowState == 1) {
                    boardView.adShowState = 2;
                    showInterstitial();
                }
            }

            // A failed load resets the ad state and leaves no ad until another load is requested.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                boardView.adLoading = false;
                interstitialAd = null;
                boardView.animPhase = 0.0f;
                adShowing = false;
            }

        });
    }

    /**
     * Writes the local save first, then uploads with the profile map unless the last upload was
     * 2000 ms or less ago. Example: uploads at 1000 ms, a save at 2500 ms stays local, and a save
     * at 3100 ms uploads again.
     */
    private void saveAndUpload(boolean forceUpload) {
        if (saveData == null) {
            return;
        }

        writeSaveData();

        long currentTime = System.currentTimeMillis();

        // The local save always happens. The cloud upload is throttled to once every 2000 ms
        // unless forceUpload is set.
        if (forceUpload == true || (currentTime - lastUploadTime) > 2000) {
            lastUploadTime = currentTime;
            uploadPlayerData(true);
        }
    }

    /**
     * Does nothing when no ad is loaded. Music is paused and adShowing raised before show, so the
     * restart path waits for the ad.
     */
    private void showInterstitial() {
        if (interstitialAd != null) {
            Music music = AssetManager.bgMusic;
            if (music != null) music.pause();
            adShowing = true;
            interstitialAd.show(this);
        }
    }

    /**
     * When the store app is installed, its launch intent is reused with a VIEW action for the
     * developer page; when it is absent, getApplicationInfo throws and a plain VIEW intent for the
     * same page is returned. The intent argument is not read.
     */
    public final Intent buildStoreIntent(Intent intent) {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo("com.android.vending", 0);

            if (appInfo.packageName.equals("com.android.vending")) {
                final Intent storeIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                storeIntent.setAction(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse("https://store.example/apps/dev?id=0000000000000000000"));
                return storeIntent;
            } else {
                return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://store.example/apps/dev?id=0000000000000000000"));
            }

        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://store.example/apps/dev?id=0000000000000000000"));
        }
    }

    /**
     * The submitted score is the rating divided by 10 with integer division: 1537 gives 153.
     */
    private void submitScore() {
        if (!isSignedIn()) {
            return;
        }

        if (boardView == null) {
            return;
        }

        int playerRating = saveData.getRating() / 10;
        if (leaderboardsClient != null) {
            leaderboardsClient.submitScore(getString(R.string.leaderboard_onlinerankings), playerRating, boardView.scoreTag);
        }
    }

    /**
     * Called both on the SaveTask background thread and from saveAndUpload on the main thread.
     */
    public void writeSaveData() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        saveData.save(prefs, saveKey);
    }

    /**
     * Simulates an online match: it logs a room number, resets the match state, and builds an
     * opponent from random values close to the player's own.
     */
    public void startOnlineMatch() {
        if (analytics != null) {
            // The room number is rating / 1000 padded to two digits: 3450 logs "RoomNum[03]" and
            // 12000 logs "RoomNum[12]".
            int roomNum = saveData.getRating() / 1000;
            if (roomNum < 10) {
                logStringEvent("OnlineMatch", "AI", "RoomNum[0" + roomNum + "]");
            } else {
                logStringEvent("OnlineMatch", "AI", "RoomNum[" + roomNum + "]");
            }
        }

        GameFlags.onlineMatch = true;
        boardView.searchTime = 0.0f;
        boardView.rivalScore = 500;
        boardView.flickSpeed = 0.0f;
        boardView.roundsLeft = 5.0f;
        boardView.cameraOffset = 0.0f;

        boardView.roundExtraTicks = random.nextInt(10);
        boardView.matchSeedIndex = boardView.randomOneSuitIndex();

        int opponentRating = boardView.game.playerSide.rating;
        // The offset is 0..140 in steps of 10 with a random sign. Above 8000 the opponent centers
        // on 7900, otherwise on the player's rating: 1500 with 7 and a minus sign gives 1430.
        if (opponentRating > 8000) {
            opponentRating = 7900 + (random.nextInt(15) * 10 * (!random.nextBoolean() ? -1 : 1));
        } else {
            opponentRating += (random.nextInt(15) * 10 * (!random.nextBoolean() ? -1 : 1));
        }

        // Opponent level is the player's level plus 0..4.
        int opponentLevel = boardView.game.playerSide.sideLevel + random.nextInt(5);

        // The same index picks the name and the country, so opponentNames and opponentCountries need at least
        // 104 entries each.
        int opponentIndex = random.nextInt(104);
        GameEntry entry = AssetManager.opponentEntry;
        entry.setNameAndId(boardView.opponentNames[opponentIndex], "GoogldId");
        boardView.game.opponentSide.setRatingAndLevel(opponentRating, opponentLevel);

        entry.setCountryAndScore(boardView.opponentCountries[opponentIndex], opponentRating);
        boardView.setQuitPenalty();
        boardView.resetGameState();
    }

    /**
     * Writes the save off the main thread and holds the activity through a weak reference, so a
     * pending task does not keep it reachable. It checks the static saveData, not whether the
     * activity is still there.
     */
    public static class SaveTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<GameActivity> activityRef;

        SaveTask(GameActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            GameActivity activity = activityRef.get();

            if (saveData != null) {
                activity.writeSaveData();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

    /**
     * Overwrites local settings and all nine mode statistics with the cloud values. Firestore
     * returns whole numbers as Long and decimals as Double, hence the casts. A missing or mistyped
     * key throws partway through and leaves earlier fields already replaced. The rating and level
     * get ratingOffset added back.
     */
    public void applyCloudData(Map<String, Object> data) {
        saveData.music = (boolean) data.get("bMusic");
        saveData.gameMode = (int) (long) (Long) data.get("iGameMode");
        saveData.screenMode = (int) (long) (Long) data.get("iScreenMode");
        saveData.suits = (int) (long) (Long) data.get("iSuits");
        saveData.cardFront = (int) (long) (Long) data.get("iStyleCardFront");
        saveData.cardBack = (int) (long) (Long) data.get("iStyleCardBack");
        saveData.background = (int) (long) (Long) data.get("iStyleBackground");
        saveData.effectSound = (boolean) data.get("bEffectSound");
        saveData.ratingStored = (int) (long) (Long) data.get("iRating") + ratingOffset;
        saveData.playerLevelStored = (int) (long) (Long) data.get("iPlayerLevel") + ratingOffset;
        saveData.playerExp = (int) (long) (Long) data.get("iPlayerExp");
        saveData.maxRank = (int) (long) (Long) data.get("iMaxRank");

        saveData.rightHanded = (boolean) data.get("bRightHand");
        saveData.minusRating = (int) (long) (Long) data.get("iMinusRating");

        saveData.disconnectWin = (int) (long) (Long) data.get("iDisconnectWin");

        int i;

        // Null modes are created first, so the copy loop below fills every mode.
        for (i = 0; i < 9; i++) {
            if (saveData.statistics[i] == null) {
                saveData.statistics[i] = new PlayerStats();
            }
        }

        for (i = 0; i < 9; i++) {
            Map<String, Object> modeStats;
            if (saveData.statistics[i] != null) {
                // A missing "statisticsN" map makes modeStats null and throws on the first get.
                modeStats = (Map<String, Object>) data.get("statistics" + i);
                saveData.statistics[i].wins = (int) (long) (Long) modeStats.get("iWin");
                saveData.statistics[i].losses = (int) (long) (Long) modeStats.get("iLose");
                saveData.statistics[i].draws = (int) (long) (Long) modeStats.get("iDraw");
                saveData.statistics[i].streak = (int) (long) (Long) modeStats.get("iStreak");
                saveData.statistics[i].winStreakRecord = (int) (long) (Long) modeStats.get("iWinStreakRecord");
                saveData.statistics[i].scoreRecord = (int) (long) (Long) modeStats.get("iScoreRecord");
                saveData.statistics[i].totalScore = (Long) modeStats.get("lTotalScore");
                saveData.statistics[i].totalCompletion = (Long) modeStats.get("lTotalClickRate");
                saveData.statistics[i].totalTime = (Long) modeStats.get("lTotalTime");
                saveData.statistics[i].bestTime = (float) (double) (Double) modeStats.get("fMinimalTime");
                saveData.statistics[i].minimalMove = (int) (long) (Long) modeStats.get("iMinimalMove");
                saveData.statistics[i].totalMove = (int) (long) (Long) modeStats.get("iTotalMove");
                saveData.statistics[i].totalUndoCnt = (int) (long) (Long) modeStats.get("iTotalUndoCnt");
            }
        }

        // After the data changes, the board status and the layout for the current orientation are
        // refreshed.
        boardView.updateStatus();

        if (BoardView.isPortrait) {
            if (boardView.game != null) {
                boardView.game.board.layoutAnchorsPortrait();
                boardView.game.toolbar.layoutPortrait();
            }
        } else {
            if (boardView.game != null) {
                boardView.game.board.layoutAnchors();
                boardView.game.toolbar.layoutLandscape();
            }
        }
    }

    /**
     * Maps 1 to portrait, 2 to either landscape by sensor, and 3 to full sensor rotation; any
     * other value keeps the current setting.
     */
    public void setOrientationMode(int mode) {
        switch (mode) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }

    /**
     * Signed out, this starts sign-in instead. The achievements screen returns under code 5001,
     * which onActivityResult does not act on.
     */
    public void showAchievements() {
        if (!isSignedIn()) {
            startSignIn();
            return;
        }

        if (achievementsClient == null) {
            return;
        }
        achievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                startActivityForResult(intent, 5001);
            }
        }).addOnFailureListener(
                new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        logSignInError(e, "Load Achievements Failed");
                    }
                });
    }

    /**
     * Only code 9001 is handled. getResult(ApiException.class) throws for a failed or cancelled
     * sign-in, which clears the Games clients and shows the error message, or a fixed text when it
     * has none.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        if (request == 9001) {
            Task<GoogleSignInAccount> signInTask = GoogleSignIn.getSignedInAccountFromIntent(data);

            try {
                GoogleSignInAccount account = signInTask.getResult(ApiException.class);
                setAccount(account);
            } catch (ApiException apiException) {
                String message = apiException.getMessage();
                if (!isOnline()) {
                    Log.e("tag", "Internet Not Connected");
                } else {
                    Log.e("tag", "Internet Connected [ else Problem ]");
                }
                if (message == null || message.isEmpty()) {
                    message = "Message is null";
                }

                clearGameClients();
                showSignInError(message);
            }
        }
    }

    /**
     * Multiplayer achievements come from mode 3 wins, level ones from getPlayerLevel. Each
     * threshold is checked on its own, so reaching level 120 unlocks both the level 10 and level
     * 100 achievements in one call, and the board's flags keep each unlock from being sent twice.
     */
    public void checkAchievements() {
        if (boardView == null) return;
        if (achievementsClient == null) return;
        if (boardView.unlockedAchievements == null) return;
        if (saveData.statistics[3] == null) return;

        if (isSignedIn()) {
            if (!boardView.unlockedAchievements.firstWinUnlocked) {
                if (saveData.statistics[3].wins >= 1) {
                    boardView.unlockedAchievements.firstWinUnlocked = true;
                    achievementsClient.unlock(getString(R.string.achievement_multiplayer_first_win));
                }
            }

            if (!boardView.unlockedAchievements.threeWinsUnlocked) {
                if (saveData.statistics[3].wins >= 3) {
                    boardView.unlockedAchievements.threeWinsUnlocked = true;
                    achievementsClient.unlock(getString(R.string.achievement_multiplayer_3win));
                }
            }

            if (!boardView.unlockedAchievements.level10Unlocked) {
                if (saveData.getPlayerLevel() >= 10) {
                    boardView.unlockedAchievements.level10Unlocked = true;
                    achievementsClient.unlock(getString(R.string.achievement_achieving_level_10));
                }
            }

            if (!boardView.unlockedAchievements.level100Unlocked) {
                if (saveData.getPlayerLevel() >= 100) {
                    boardView.unlockedAchievements.level100Unlocked = true;
                    achievementsClient.unlock(getString(R.string.achievement_achieving_level_100));
                }
            }

            if (!boardView.unlockedAchievements.level500Unlocked) {
                if (saveData.getPlayerLevel() >= 500) {
                    boardView.unlockedAchievements.level500Unlocked = true;
                    achievementsClient.unlock(getString(R.string.achievement_achieving_level_500));
                }
            }
        }
    }

    /**
     * The form only appears when consent is required. The dismissal callback fires in every
     * outcome, with or without an error, and each one raises consentFinished.
     */
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                this,
                new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError loadAndShowError) {
                        consentFinished = true;
                    }
                }
        );
    }

    /**
     * The SIM country is used when it has exactly two letters. Otherwise the network country is
     * used, except on CDMA phones, and it also needs two letters. Returns lower case, or null when
     * neither applies or the lookup throws.
     */
    public String detectCountry() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = telephonyManager.getSimCountryIso();

            if (!(null == simCountry || simCountry.length() != 2)) {
                return simCountry.toLowerCase(Locale.US);
            }

            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (!(null == networkCountry || networkCountry.length() != 2)) {
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Order matters: the save is loaded and the sign-in client, remote config, Firestore and
     * Firebase auth are all set up before the update loop is first posted 1000 ms later, so the
     * loop and the callbacks it starts can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        signInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestServerAuthCode("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com").build());

        AssetManager.imageManager = ImageManager.create(this);
        AssetManager.resetPools();
        loadSaveData();

        requestConsentInfo();

        initSdks();

        // getLongVersionCode is cut to int on API 28 and up; if the lookup throws, versionCode
        // keeps its default.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
            } else {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            }
        } catch (Exception e) {
        }

        analytics = FirebaseAnalytics.getInstance(this);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config fetches are allowed at most once per 3600 s.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
        remoteConfig.setConfigSettingsAsync(settings);

        FirebaseFirestore.setLoggingEnabled(true);
        firestore = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder().build();
        firestore.setFirestoreSettings(firestoreSettings);

        firebaseAuth = FirebaseAuth.getInstance();

        updateTask = new Runnable() {
            @Override
            public void run() {
                runUpdateLoop();
            }
        };

        // Runs on the UI thread. A loaded ad with adAge under 1800 is shown only if the board asks
        // for it (state 1).
        adCheckTask = new Runnable() {
            @Override
            public void run() {
                // An ad is shown only when adAge is under 1800 and one is loaded. Otherwise a
                // fresh load is requested, and the load callback can show it if adShowState is still
                // 1.
                if (boardView.adAge < 1800.0f && interstitialAd != null) {
                    boardView.adLoading = false;
                    if (boardView.adShowState == 1) {
                        boardView.adShowState = 2;
                        showInterstitial();
                    }
                } else {
                    boardView.adLoading = true;
                    loadInterstitialAd();
                }
            }
        };

        if (remoteConfig != null) {
            fetchRemoteConfig();
        }

        // The handler is bound to the main looper here, so runUpdateLoop always runs on the main
        // thread.
        handler = new Handler();
        handler.postDelayed(updateTask, 1000);
    }

    void keepScreenOn() {
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Music is disposed before the base class tears the activity down.
     */
    @Override
    public void onDestroy() {
        Music music = AssetManager.bgMusic;
        if (music != null) music.dispose();
        super.onDestroy();
    }

    /**
     * Runs on the GL thread, so the ad check is moved to the UI thread; boardView must already
     * exist when frames start.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        if (boardView.adCheckPending) {
            boardView.adCheckPending = false;
            runOnUiThread(adCheckTask);
        }
    }

    /**
     * Pausing ends any opponent search, so a search never survives a trip to the background.
     */
    @Override
    public void onPause() {
        paused = true;
        Music music = AssetManager.bgMusic;
        if (music != null) music.pause();

        if (boardView != null) {
            if (boardView.searchingOpponent) {
                boardView.searchingOpponent = false;
            }
        }

        super.onPause();
    }

    /**
     * Silent sign-in is only flagged here and runs on the next loop pass.
     */
    @Override
    public void onResume() {
        paused = false;

        super.onResume();

        signInOnResume = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        paused = false;
    }

    /**
     * Outside classic mode, and only when no ad is showing, the board state is saved (except in
     * mode 8) and the save is written in the background. This dereferences boardView.game without
     * a check.
     */
    @Override
    public void onStop() {
        paused = true;

        if (boardView != null && boardView.game.classicMode == false) {
            if (adShowing == false) {
                if (boardView.gameMode != 8) {
                    boardView.saveGameState();
                }

                try {
                    if (saveData == null) {
                    } else {
                        saveTask = new SaveTask(this);
                        saveTask.execute(new Void[0]);
                    }
                } catch (Exception e) {
                }
            }
        }

        Music music = AssetManager.bgMusic;
        if (music != null) music.pause();

        super.onStop();
    }

    /**
     * Runs on the GL thread after a size change. The board is laid out for the current orientation
     * with the screen dpi, then applyDisplayMode is posted through surfaceHandler.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        super.onSurfaceChanged(gl, w, h);

        if (boardView == null) {
            return;
        }

        if (boardView.camera == null) {
            return;
        }

        if (BoardView.isPortrait) {
            boardView.updateLayout(true, getResources().getDisplayMetrics().xdpi, getResources().getDisplayMetrics().ydpi);
        } else {
            boardView.updateLayout(false, getResources().getDisplayMetrics().xdpi, getResources().getDisplayMetrics().ydpi);
        }

        surfaceHandler.post(this::applyDisplayMode);
    }

    /**
     * A recreated GL surface loses its textures, so later creations reload assets; both paths
     * raise restartAllowed.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (firstSurface) {
            AssetManager.loadWorldTextures(this);
            firstSurface = false;
            restartAllowed = true;
        } else {
            AssetManager.reloadAssets();
            restartAllowed = true;
        }
    }

    private void applyDisplayMode() {
        applyOrientation(BoardView.isPortrait);
    }

    /**
     * Online means the active network exists and reports connected; a missing connectivity service
     * counts as offline.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null)
            return false;

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null)
            return false;

        if (netInfo.isConnected())
            return true;

        return false;
    }

    /**
     * A failure while online changes nothing. A failure while offline clears the Games clients,
     * shows a message outside mode 0 and raises signOutRequested for the next loop pass.
     */
    private void trySilentSignIn() {
        signInClient.silentSignIn().addOnCompleteListener(
                this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {

                        if (task.isSuccessful()) {
                            setAccount(task.getResult());
                        } else {
                            if (!isOnline()) {
                                clearGameClients();
                                // Offline failures also raise signOutRequested, which makes the next update
                                // loop run signOut.
                                if (boardView != null) {
                                    if (boardView.messageBox != null) {
                                        if (boardView.gameMode != 0) {
                                            boardView.messageBox.start(-70.0f, 1.9f, getString(R.string.RoomCreatedNotOnlineConnectToInternet));
                                        }
                                    }
                                    boardView.signOutRequested = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The non-forced save, so cloud uploads stay throttled.
     */
    private void saveProgress() {
        saveAndUpload(false);
    }

    /**
     * True only when the remote build number is higher: 47 against 48 is outdated, 48 against 48
     * is not.
     */
    private boolean isVersionOutdated() {
        return versionCode < remoteVersionCode;
    }

    /**
     * Both an account and a non-null player id (playerId) are required. The id arrives only after
     * Firebase sign-in and the player profile load, so right after the Google sign-in this still
     * reports false.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null && AssetManager.lockPrimary.playerId != null;
    }

    /**
     * Returns true as soon as the package name is null, is not 32 characters long, has a different
     * character at any of the fixed positions, or throws; false only when every check passes.
     * runUpdateLoop finishes the activity on true.
     */
    private boolean isPackageValid() {
        try {
            String packageName = getPackageName();

            if (packageName == null) {
                return true;
            }

            if (packageName.length() != 32) {
                return true;
            }

            if (packageName.charAt(1) != 'o') {
                return true;
            }

            if (packageName.charAt(3) != '.') {
                return true;
            }

            if (packageName.charAt(4) != 'o') {
                return true;
            }

            if (packageName.charAt(6) != 'd') {
                return true;
            }

            if (packageName.charAt(11) != 'y') {
                return true;
            }

            if (packageName.charAt(14) != 'l') {
                return true;
            }

            if (packageName.charAt(17) != 's') {
                return true;
            }

            if (packageName.charAt(19) != 'i') {
                return true;
            }

            if (packageName.charAt(21) != 'e') {
                return true;
            }

            if (packageName.charAt(23) != 's') {
                return true;
            }

            if (packageName.charAt(26) != 'i') {
                return true;
            }

            if (packageName.charAt(28) != 'a') {
                return true;
            }

            if (packageName.charAt(30) != 'r') {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    private void logSignInError(Exception e, String tag) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;

            apiException.getStatusCode();
        }
    }

    public AlertDialog.Builder createDialogBuilder() {
        return newDialogBuilder();
    }

    /**
     * Uses the device's default dialog theme.
     */
    public AlertDialog.Builder newDialogBuilder() {
        return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
    }

    /**
     * The OK button has no listener, so it just closes the dialog.
     */
    public Dialog showSignInError(String message) {
        return createDialogBuilder().setMessage(message).setTitle("Sign in Failed").setNegativeButton(android.R.string.ok, null).show();
    }

    public void openDeveloperPage() {
        try {
            startActivity(buildStoreIntent(new Intent(Intent.ACTION_VIEW)));
        } catch (Exception e) {
        }
    }

    /**
     * Uses the store's market scheme; without an app for it the exception is swallowed and nothing
     * opens.
     */
    public void openMarketPage(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back is dispatched on gameMode and never reaches the base implementation, so the system
     * never finishes the activity on its own; modes without a case ignore Back. Most cases play
     * the click sound at 0.35 volume when effect sounds are on.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }

        if (boardView == null) {
            return;
        }

        switch (boardView.gameMode) {
            case 1:
                // Open dialogs close before anything else, first the end-game confirm, then the
                // restart confirm, then the menu. With none open, appPowerType 0 exits and any
                // other value opens the power-off dialog.
                if (boardView.endGameConfirmShown) {
                    if (saveData.effectSound) {
                        AssetManager.clickSound.play(0.35f);
                    }

                    boardView.toggleEndGameConfirm();
                } else if (boardView.restartConfirmShown) {
                    if (saveData.effectSound) {
                        AssetManager.clickSound.play(0.35f);
                    }

                    boardView.toggleRestartConfirm();
                } else if (boardView.menuDialogOpen) {
                    if (saveData.effectSound) {
                        AssetManager.clickSound.play(0.35f);
                    }

                    boardView.menuDialogOpen = false;
                    boardView.suitChoiceOpen = false;
                } else {
                    if (appPowerType == 0) {
                        if (saveData.effectSound) {
                            AssetManager.clickSound.play(0.35f);
                        }

                        finish();
                    } else {
                        boardView.togglePowerOffDialog();
                    }
                }
                break;
            case 2:
                if (saveData.effectSound) {
                    AssetManager.clickSound.play(0.35f);
                }
                boardView.toggleGameMenu();
                break;
            case 3:
                if (saveData.effectSound) {
                    AssetManager.clickSound.play(0.35f);
                }

                // History is reset and the game restarts with its current seed, which is then
                // written back so the same deal stays selected. An interstitial follows when a
                // prompt is due.
                saveData.notation.historyCount = -1;
                int gameSeed = boardView.game.seed;
                boardView.startGame(false, gameSeed);
                boardView.game.seed = gameSeed;

                if (boardView.isPromptDue()) {
                    boardView.interstitialRequested = true;
                }
                break;
            case 4:
                // Raising matchResultLeft makes the next loop pass raise adCheckPending, so
                // leaving a result can show an ad.
                boardView.matchResultLeft = true;
                boardView.startGame(false, boardView.matchSeed);
                break;
            case 5:
            case 6:
                if (saveData.effectSound) {
                    AssetManager.clickSound.play(0.35f);
                }

                // An open update notice closes first and the fling is stopped; otherwise match
                // state 2 goes to state 2 and any other to state 1.
                if (boardView.updateNoticeShown) {
                    boardView.flingVelocityY = 0.0f;
                    boardView.toggleUpdateNotice();
                    return;
                }
                if (boardView.matchState == 2) {
                    boardView.changeState(2);
                } else {
                    boardView.changeState(1);
                }
                break;
            case 7:
                if (saveData.effectSound) {
                    AssetManager.clickSound.play(0.35f);
                }

                // An open reset confirm closes first; otherwise the board goes to state 6.
                if (boardView.clearDataConfirmShown) {
                    boardView.flingVelocityY = 0.0f;
                    boardView.toggleResetConfirm();
                    break;
                }

                boardView.changeState(6);
                break;
            case 8:
                boardView.startGame(false, boardView.matchSeed);
                break;
        }
    }

    /**
     * Only portrait and landscape change isPortrait, and only once the board exists;
     * onSurfaceChanged later lays out for this value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (boardView != null) {
                BoardView.isPortrait = true;
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (boardView != null) {
                BoardView.isPortrait = false;
            }
        }
    }
}
