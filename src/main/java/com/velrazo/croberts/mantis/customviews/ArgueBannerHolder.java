/*
 * Shows a two-team battle banner as a RecyclerView row, reading all of its data from the
 * TeamBattleManager singleton. The constructor looks up the views, registers the holder as the
 * manager's view, and wires the team buttons, the dismiss button and two external group links.
 * bind() paints text, colours and visibility from the manager and restarts the countdown.
 * selectTeam records a one-time choice and reveals the flag, the counts and the stats. The nested
 * StatsAdapter shows one row per entry of the manager's stats JSON array. Each row draws a
 * two-colour proportion bar and, when earlier stats exist, animates labels and bars from the old
 * values to the new ones.
 */
package com.velrazo.croberts.mantis.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrazo.croberts.mantis.R;

import app.training.TeamBattleManager;

import app.util.Utilities;

import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgueBannerHolder extends RecyclerView.ViewHolder {
    /**
     * Holds no data of its own; its item count and contents are read from
     * TeamBattleManager.getTag() each time, so updateCounts only has to notify it.
     */
    public StatsAdapter statsAdapter = new ArgueBannerHolder.StatsAdapter();
    public TextView titleLabel;
    public TextView subtitleLabel;
    private TextView argueLabel;
    /**
     * Carries the countdown ticks. bind() clears it before restarting, and startCountdown may
     * replace it with a main-looper handler once the battle has ended.
     */
    private Handler handler = new Handler();
    public TextView team1Button;
    public TextView team2Button;
    public TextView team1Users;
    public TextView team2Users;
    public View team1UsersContainer;
    public View team2UsersContainer;
    public LinearLayout dataContainer;
    public RecyclerView dataRecycler;
    public TextView dismissButton;
    public View flag1Container;
    public View flag2Container;
    public ImageView flag1;
    public ImageView flag2;
    public ImageView flagpole1;
    public ImageView flagpole2;

    public interface BannerCallback {

    }


    public ArgueBannerHolder(View v, Context context, BannerCallback callback) {
        super(v);

        this.titleLabel = v.findViewById(R.id.title_label);
        this.subtitleLabel = v.findViewById(R.id.subtitle_label);
        this.argueLabel = v.findViewById(R.id.argue_label);
        team1Button = v.findViewById(R.id.team1_button);
        team2Button = v.findViewById(R.id.team2_button);
        team1Users = v.findViewById(R.id.team1_users);
        team2Users = v.findViewById(R.id.team2_users);
        team1UsersContainer = v.findViewById(R.id.team1_users_container);
        team2UsersContainer = v.findViewById(R.id.team2_users_container);
        dataContainer = v.findViewById(R.id.data_container);
        dataRecycler = v.findViewById(R.id.data_recycler);
        dismissButton = v.findViewById(R.id.dismiss_btn);

        flag1Container = v.findViewById(R.id.flag1_container);
        flag2Container = v.findViewById(R.id.flag2_container);
        flag1 = v.findViewById(R.id.flag1);
        flag2 = v.findViewById(R.id.flag2);
        flagpole1 = v.findViewById(R.id.flagpole1);
        flagpole2 = v.findViewById(R.id.flagpole2);

        // Both flags start hidden; bind() or showWinnerFlag later shows only the chosen team's
        // flag.
        flag1Container.setVisibility(View.INVISIBLE);
        flag2Container.setVisibility(View.INVISIBLE);

        team1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTeam(1);
            }
        });

        team2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTeam(2);
            }
        });

        // A span count of 1 makes the grid a single-column list of stat rows.
        dataRecycler.setLayoutManager(new GridLayoutManager(context, 1));
        dataRecycler.setAdapter(statsAdapter);


        // Registering this holder on the singleton lets the manager reach it, for example to call
        // refresh(). A later-constructed holder replaces it.
        TeamBattleManager tag = TeamBattleManager.getTag();
        tag.view = ArgueBannerHolder.this;
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamBattleManager tag = TeamBattleManager.getTag();
                tag.dismiss();
            }
        });

        // Each link opens its page through an ACTION_VIEW intent started from the context passed
        // to the constructor.
        v.findViewById(R.id.reddit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.reddit.com/r/ExampleCommunity/"));
                context.startActivity(viewIntent);
            }
        });

        v.findViewById(R.id.facebook_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/groups/000000000000000"));
                context.startActivity(viewIntent);
            }
        });
    }


    /**
     * The pole fades in over 500 ms. When that finishes, the flag appears, fading in over 1200 ms
     * while it slides up 35 dp into place over 1000 ms. The other team's flag container is hidden.
     */
    public void showWinnerFlag(int team) {
        flag1Container.setVisibility(team == 1 ? View.VISIBLE : View.INVISIBLE);
        flag2Container.setVisibility(team == 2 ? View.VISIBLE : View.INVISIBLE);

        final ImageView flag = team == 1 ? flag1 : flag2;
        View pole = team == 1 ? flagpole1 : flagpole2;

        // The flag is kept hidden while the pole fades, so it does not show before its own
        // animation starts.
        flag.setVisibility(View.INVISIBLE);

        AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1.0f);
        alphaAnim.setDuration(500);
        pole.startAnimation(alphaAnim);

        pole.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet s = new AnimationSet(true);
                flag.setVisibility(View.VISIBLE);

                AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
                alpha.setDuration(1200);
                s.addAnimation(alpha);

                TranslateAnimation move = new TranslateAnimation(0, 0, Utilities.dpToPxInt(35), 0);
                move.setDuration(1000);
                s.addAnimation(move);

                flag.startAnimation(s);
            }
        }, 500);
    }

    /**
     * Splits a millisecond span by successive division and remainder. For example, 90061000 ms
     * gives 1 day, then 3661000 gives 1 hour, 61000 gives 1 minute and 1000 gives 1 second,
     * producing "1 days 1:01:01 remaining". 3723000 ms has no day part and gives "1:02:03
     * remaining".
     */
    public String formatRemaining(long ms) {
        // The divisors are int products, and 24 * 3600 * 1000 = 86400000 still fits in an int.
        int days = (int) (ms / (24 * 3600 * 1000));
        ms %= 24 * 3600 * 1000;
        int hours = (int) (ms / (3600 * 1000));
        ms %= 3600 * 1000;
        int min = (int) (ms / (60 * 1000));
        ms %= 60 * 1000;
        int sec = (int) (ms / (1000));
        if (days > 0)
            return String.format("%d days %d:%02d:%02d remaining", days, hours, min, sec);
        return String.format("%d:%02d:%02d remaining", hours, min, sec);

    }


    /**
     * Adapts the manager's stats JSON array, one row per element. Each element is read by its
     * "name", "type", "team1" and "team2" keys.
     */
    public class StatsAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Reads the array length directly, so tag.stats has to be set before the list is laid
            // out.
            return TeamBattleManager.getTag().stats.length();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            StatsAdapter.StatViewHolder holder = (StatsAdapter.StatViewHolder) viewHolder;
            TeamBattleManager tag = TeamBattleManager.getTag();

            // The two lookups are in separate try blocks. A missing earlier entry only leaves
            // prevStats null, so the row still binds without animation. If the current entry
            // fails, the row is left unbound.
            JSONObject prevStats = null;
            try {
                prevStats = tag.previousStats != null ? tag.previousStats.getJSONObject(position) : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                holder.bindItem(tag.stats.getJSONObject(position), prevStats, position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View innerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stat_display, parent, false);
            return new ArgueBannerHolder.StatsAdapter.StatViewHolder(innerView);
        }

        /**
         * Position is stored on bind so the score animation can stagger its start by row.
         */
        public class StatViewHolder extends RecyclerView.ViewHolder {

            private TextView statName;
            private TextView team1Score;
            private TextView team2Score;
            private CardView bigBar;
            private CardView smallBar;
            private int position;


            public StatViewHolder(View v) {
                super(v);
                statName = v.findViewById(R.id.stat_name);
                team1Score = v.findViewById(R.id.team1_score);
                team2Score = v.findViewById(R.id.team2_score);
                bigBar = v.findViewById(R.id.big_bar);
                smallBar = v.findViewById(R.id.small_bar);

            }

            /**
             * Animates smallBar's width from its current value to the big side's share of bigBar.
             * For example, team1 = 100 and team2 = 2 give smallNum = max(2, 100 / 20) = 5, so a
             * 210 px bar ends at 210 * 100 / 105 = 200 px. If both values are 0, they become 1
             * each and the bar ends at half the width.
             */
            private void animateBars(double team1, double team2) {
                double bigNum = Math.max(team1, team2);
                double smallNum = Math.max(Math.min(team1, team2), team1 / 20);

                if (bigNum == 0 && smallNum == 0) {
                    smallNum = bigNum = 1;
                }

                int endWidth = (int) (bigBar.getWidth() * bigNum / (bigNum + smallNum));

                // Each animation frame writes the animated int into smallBar's layout params.
                // Setting them again makes the new width take effect.
                ValueAnimator animator = ValueAnimator.ofInt(smallBar.getWidth(), endWidth);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = smallBar.getLayoutParams();
                        layoutParams.width = val;
                        smallBar.setLayoutParams(layoutParams);
                    }
                });
                animator.setDuration(2000);
                animator.start();
                smallBar.animate();
            }

            /**
             * Slides the label 70 px out, left when direction is -1 and right when it is 1. After
             * 1000 ms it swaps in the new text and slides the label back over another 1000 ms.
             */
            private void animateTextChange(final TextView target, final String text, final int direction) {
                TranslateAnimation e = new TranslateAnimation(0, direction * 70, 0, 0);

                e.setDuration(1000);
                target.startAnimation(e);
                target.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        target.setText(text);

                        TranslateAnimation slideIn = new TranslateAnimation(direction * 70, 0, 0, 0);
                        slideIn.setDuration(1000);
                        target.startAnimation(slideIn);
                        // Clearing previousStats makes later binds take the non-animated path in
                        // bindItem. This stops the same change from being replayed.
                        TeamBattleManager tag = TeamBattleManager.getTag();
                        tag.previousStats = null;
                    }
                }, 1000);


            }

            private void animateScoreUpdate(final JSONObject stats, final JSONObject prevStats) {

                // The delay is 800 ms plus 200 ms per row, so row 0 starts at 800 ms and row 3 at
                // 1400 ms.
                dataRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String[] constants = formatScores(prevStats);
                        String team1String = constants[0];
                        String team2String = constants[1];

                        // A label animates only when its team's value differs between the two
                        // objects. Team 1 slides left and team 2 slides right, and the new text is
                        // formatted from the second argument.
                        if (stats.optDouble("team1") != prevStats.optDouble("team1"))
                            animateTextChange(team1Score, team1String, -1);

                        if (stats.optDouble("team2") != prevStats.optDouble("team2"))
                            animateTextChange(team2Score, team2String, 1);


                        animateBars(prevStats.optDouble("team1"), prevStats.optDouble("team2"));

                    }
                }, 800 + position * 200);

            }

            /**
             * Uses "type" == "int" for whole numbers, truncating the double. Any other type is
             * shown with two decimals in the default locale, so 3.14159 becomes "3.14".
             */
            private String[] formatScores(JSONObject stats) {
                double team1 = stats.optDouble("team1");
                double team2 = stats.optDouble("team2");

                String team1String, team2String;
                if (stats.optString("type").equals("int")) {
                    team1String = Integer.toString((int) team1);
                    team2String = Integer.toString((int) team2);
                } else {
                    team1String = String.format(Locale.getDefault(), "%.2f", team1);
                    team2String = String.format(Locale.getDefault(), "%.2f", team2);
                }

                return new String[]{team1String, team2String};
            }

            /**
             * The labels and team1Width come from the first argument. The choice of which side is
             * larger, and therefore which colour and edge the bar gets, comes from the second.
             */
            private void bindScores(JSONObject stats, JSONObject prevStats) {
                String[] constants = formatScores(stats);
                String team1String = constants[0];
                String team2String = constants[1];

                team1Score.setText(team1String);
                team2Score.setText(team2String);

                TeamBattleManager tag = TeamBattleManager.getTag();
                double prevTeam1 = prevStats.optDouble("team1");
                double prevTeam2 = prevStats.optDouble("team2");
                double team1 = stats.optDouble("team1");
                double team2 = stats.optDouble("team2");

                // each side counts as at least a twentieth of the other
                double world1 = Math.max(prevTeam1, prevTeam2 / 20);
                double world2 = Math.max(prevTeam2, prevTeam1 / 20);

                double worldteam1 = Math.max(team1, team2 / 20);
                double worldteam2 = Math.max(team2, team1 / 20);

                // When both values are 0, the ratio would be 0 / 0, so each side is set to 1 and
                // the split is even.
                if (prevTeam1 == 0 && prevTeam2 == 0)
                    world1 = world2 = 1;

                if (team1 == 0 && team2 == 0)
                    worldteam1 = worldteam2 = 1;

                // bigBar's height doubles as a minimum size: half of it is added to smallBar's
                // width whenever one side leads.
                int totalSize = bigBar.getWidth();
                int minSize = bigBar.getHeight();

                // For example, team1 = 30, team2 = 10 on a 400 px bar give worldteam1 = max(30,
                // 0.5) = 30 and worldteam2 = max(10, 1.5) = 10, so team1Width = 400 * 30 / 40 =
                // 300.
                int team1Width = (int) (totalSize * worldteam1 / (worldteam1 + worldteam2));
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) smallBar.getLayoutParams();
                smallBar.setRadius(bigBar.getRadius());

                // The leading side draws smallBar from its own edge in its own colour, and bigBar
                // shows the other team's colour behind it.
                if (world1 >= world2) {

                    // On an exact tie, smallBar is exactly half, with square corners and no
                    // half-height extension.
                    if (world1 == world2) {
                        layoutParams.width = team1Width;
                        smallBar.setRadius(0);
                    } else
                        layoutParams.width = team1Width + minSize / 2;

                    smallBar.setCardBackgroundColor(tag.teamOneColor);
                    bigBar.setCardBackgroundColor(tag.teamTwoColor);
                    // 3 and 5 are the Gravity.LEFT and Gravity.RIGHT values, anchoring smallBar to
                    // team 1's or team 2's side.
                    layoutParams.gravity = 3;
                } else {
                    // When team 2 leads, its share is the remainder of team1Width. In the example
                    // above, that is 400 - 300 = 100 px plus half the bar height.
                    layoutParams.width = totalSize - team1Width + minSize / 2;
                    layoutParams.gravity = 5;
                    smallBar.setCardBackgroundColor(tag.teamTwoColor);
                    bigBar.setCardBackgroundColor(tag.teamOneColor);
                }
                smallBar.setLayoutParams(layoutParams);
            }

            private void bindItem(final JSONObject stats, final JSONObject prevStats, int position) {
                this.position = position;
                TeamBattleManager tag = TeamBattleManager.getTag();
                statName.setText(stats.optString("name"));
                statName.setTextColor(tag.textColor);
                team1Score.setTextColor(tag.textColor);
                team2Score.setTextColor(tag.textColor);
                // Posted to the main thread rather than run at once, because bindScores reads
                // bigBar's width and height. Those are only non-zero after the row has been laid
                // out.
                dataRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With earlier stats, the row is first drawn from them and then animated
                        // toward the current stats. Without them, it is drawn straight from the
                        // current stats.
                        if (prevStats != null) {
                            bindScores(prevStats, stats);
                            animateScoreUpdate(prevStats, stats);
                        } else {
                            bindScores(stats, stats);
                        }

                    }
                });
            }
        }
    }

    /**
     * Fills the banner from the battle the manager holds: title, team names and colours, and, once
     * a team is chosen, its flag, the shooter counts and the stats. The countdown in the subtitle
     * is restarted, so only one runs per holder.
     */
    public void bind() {
        TeamBattleManager tag = TeamBattleManager.getTag();
        itemView.setBackgroundColor(tag.backgroundColor);
        titleLabel.setText(tag.title);
        titleLabel.setTextColor(tag.textColor);
        subtitleLabel.setText(tag.subtitle);
        subtitleLabel.setTextColor(tag.textColor);
        argueLabel.setTextColor(tag.textColor);
        team1Button.setText(tag.teamOneName);
        team1Button.setBackgroundColor(tag.button1Color);
        team2Button.setText(tag.teamTwoName);
        team2Button.setBackgroundColor(tag.button2Color);

        // getTeam() returns 0 or less until a team is chosen; the users, stats and dismiss views
        // are toggled on that.
        int team = tag.getTeam();
        boolean chosen = team > 0;
        flag1Container.setVisibility(team == 1 ? View.VISIBLE : View.INVISIBLE);
        flag2Container.setVisibility(team == 2 ? View.VISIBLE : View.INVISIBLE);
        team1UsersContainer.setVisibility(chosen ? View.VISIBLE : View.GONE);
        team2UsersContainer.setVisibility(chosen ? View.VISIBLE : View.GONE);
        dataContainer.setVisibility(chosen ? View.VISIBLE : View.GONE);
        dismissButton.setVisibility(chosen ? View.GONE : View.VISIBLE);
        updateCounts();

        handler.removeCallbacksAndMessages(null);
        if (tag.battleEnd != null) {
            startCountdown();
        }
    }

    /** Called by TeamBattleManager after a new battle state has been parsed. */
    public void refresh() {
        bind();
    }

    public void resetState() {


    }


    /**
     * Clearing both listeners first makes later taps do nothing, even when this call returns
     * early.
     */
    public void selectTeam(int team) {
        team1Button.setOnClickListener(null);
        team2Button.setOnClickListener(null);

        TeamBattleManager tag = TeamBattleManager.getTag();
        // A choice is made only once, and not after the battle has ended.
        if (tag.getTeam() > 0)
            return;

        if (tag.ended)
            return;

        // setTeam runs before updateCounts, so the shooter counts shown reflect the new choice.
        showWinnerFlag(team);
        tag.setTeam(team);
        updateCounts();

        dismissButton.setVisibility(View.GONE);

        team1UsersContainer.setVisibility(View.VISIBLE);
        team2UsersContainer.setVisibility(View.VISIBLE);

        // One AlphaAnimation instance drives the fade-in of both user containers.
        AlphaAnimation alpha = new AlphaAnimation(0f, 1.0f);
        alpha.setDuration(500);
        team1UsersContainer.startAnimation(alpha);
        team2UsersContainer.startAnimation(alpha);

        // Alpha is set to 0 before fading in, so the stats container does not flash fully visible
        // first.
        dataContainer.setVisibility(View.VISIBLE);
        dataContainer.setAlpha(0);
        Utilities.fadeIn(dataContainer);
        startCountdown();

    }

    /**
     * Shows the time left and reschedules itself every second until the end time passes. It reads
     * tag.battleEnd, which has to be non-null here.
     */
    public void startCountdown() {
        TeamBattleManager tag = TeamBattleManager.getTag();

        long time = new Date().getTime();
        long remaining = tag.battleEnd.getTime() - time;
        // Once the end time has passed, the battle is marked ended and, as the return below shows,
        // no further tick is scheduled.
        if (remaining < 0) {
            tag.getHintRes();
            tag.ended = true;
        }
        // After the end, getCourseIdNum is called only when getDescription() returns false, and
        // the subtitle keeps its last text.
        if (tag.ended) {
            if (!tag.getDescription()) {
                handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                    }
                }, 200);
                tag.getCourseIdNum();

            }
            return;
        }
        // For example, 3723000 ms left shows "1:02:03 remaining".
        subtitleLabel.setText(formatRemaining(remaining));

        // tick the countdown once per second
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 1000);
    }

    /**
     * The counts come straight from the manager. notifyDataSetChanged makes the stats list re-read
     * the manager's arrays as well.
     */
    public void updateCounts() {
        TeamBattleManager tag = TeamBattleManager.getTag();
        team1Users.setText(Integer.toString(tag.teamOneShooters));
        team2Users.setText(Integer.toString(tag.teamTwoShooters));
        statsAdapter.notifyDataSetChanged();
    }




}
