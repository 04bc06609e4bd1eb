/*
 * Builds broadcast Intents aimed at AlarmReceiver, one for each notification kind, each carrying
 * that kind's action string plus a title and a message as extras. create maps an action string to
 * the matching builder through an integer key. Every builder ends in mapTitleAndMessage, which
 * sets the action, flags and extras in one place. NotificationFactory later reads the extras back
 * under NOTIFICATION_TITLE and NOTIFICATION_MESSAGE, and uses the action to pick the screen to
 * open and to derive a channel id and notification id for each kind.
 */
package net.zalvotix.androidresub.notification.local;

import android.content.Context;
import android.content.Intent;

public class AlarmIntentFactory {

   /**
    * Extra keys for the title and message; NotificationFactory reads the values back with these
    * same constants, so the two classes must stay in step.
    */
   public static final String NOTIFICATION_TITLE = "notification_title";
   public static final String NOTIFICATION_MESSAGE = "notification_message";
   /**
    * Action strings, one per notification kind; the string values, not the constant names, are
    * what gets set on the Intent, compared in create, and appended to the channel id, so changing
    * a value also changes that kind's channel and notification id.
    */
   public static final String NOTIFICATIONS_24H = "notifications_24h";
   public static final String NOTIFICATIONS_48H = "notifications_48h";
   public static final String NOTIFICATIONS_72H = "notifications_72h";
   public static final String NOTIFICATIONS_1M = "notifications_1mth";
   public static final String NOTIFICATIONS_FTUE_2H = "notifications_ftue_2h";
   public static final String NOTIFICATIONS_FTUE_24H = "notifications_ftue_1d";
   public static final String NOTIFICATIONS_FTUE_48H = "notifications_ftue_2d";
   public static final String NOTIFICATIONS_FTUE_72H = "notifications_ftue_3d";
   public static final String SCRATCH_BONUSES_8H = "scratch_bonuses_8h";
   public static final String SWEEP_STAKE_CENTER_8H = "sweep_stake_center_8h";
   public static final String MEGAWHEEL_ACTION = "megawheel_action";


   /**
    * Each builder follows the same pattern: an explicit Intent for AlarmReceiver, mutated in place
    * by mapTitleAndMessage and returned as that same object, differing only in action, title and
    * message.
    */
   static Intent createMegaWheelNotificationIntent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, MEGAWHEEL_ACTION,
            "MEGA WHEEEEEEL BONUS", "Hurry up! Cool Freebies are ready to be claimed!");

      return intent;
   }

   static Intent createScratchCardIntent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, SCRATCH_BONUSES_8H,
            "IT’S TIME TO SCRATCH", "Tokens and Free spins - lots of Prizes await!");

      return intent;
   }

   static Intent createSweepCenterIntent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, SWEEP_STAKE_CENTER_8H,
            "REAL CASH SWEEPSTAKES", "More Sweepstakes - ready to Enter Now!");

      return intent;
   }

   static Intent createText24Intent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_24H,
            "UP TO $1,000 IN REAL CASH",
            "Enter 100% Free Sweepstakes now to WIN hourly Cash Prizes!"
      );

      return intent;
   }

   static Intent createTex48tIntent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_48H,
            "WIN $250 REAL CASH",
            "Spin more to WIN more CASH!");

      return intent;
   }

   static Intent createTex72tIntent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_72H,
            "WIN $1,000 REAL CASH",
            "And other exciting Prizes! Spin & WIN!");

      return intent;
   }

   static Intent createTexMonthIntent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_1M,
            "FREE CASH AWAITS", "You've got tons of scratch cards and FREE CASH sweeps! What are you waiting for?");

      return intent;
   }

   static Intent createTexFtue2Intent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_FTUE_2H,
              "Welcome Coins Issued", "\uD83C\uDF86 HEY! Claim Now \uD83C\uDF86");

      return intent;
   }

   static Intent createTexFtue24Intent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_FTUE_24H,
              "CASHOLA",
              "New Players Really Can Win! Try Your Luck Now! \uD83C\uDF40");

      return intent;
   }

   static Intent createTexFtue48Intent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_FTUE_48H,
              "A FREE Reward", " Is Waiting For You... \uD83C\uDF81");

      return intent;
   }

   static Intent createTexFtue72Intent(final Context context) {
      final Intent alarmIntent = new Intent(context, AlarmReceiver.class);
      final Intent intent = mapTitleAndMessage(alarmIntent, NOTIFICATIONS_FTUE_72H,
              " Play Now ", "\uD83D\uDCB0 You Could Win IN SECONDS! \uD83D\uDCB0");

      return intent;
   }

   /**
    * Works in two steps: the string switch turns the action into a key from 0 to 10, and the
    * second switch dispatches on that key. A string matching none of the constants leaves the key
    * at -1 and reaches default, so an unknown action quietly yields a mega wheel intent rather
    * than an error; a null action throws NullPointerException at the string switch.
    */
   public static Intent create(final Context context, final String action) {
      // -1 is never one of the handled keys, so any action that no case claims always ends in the
      // default branch.
      int caseKey = -1;
      switch (action) {
         // Keys here must line up with the numbered cases below; for example "notifications_48h"
         // gives key 1, which calls createTex48tIntent.
         case NOTIFICATIONS_24H:
            caseKey = 0;
            break;
         case NOTIFICATIONS_48H:
            caseKey = 1;
            break;
         case NOTIFICATIONS_72H:
            caseKey = 2;
            break;
         case NOTIFICATIONS_1M:
            caseKey = 3;
            break;
         case NOTIFICATIONS_FTUE_2H:
            caseKey = 4;
            break;
         case NOTIFICATIONS_FTUE_24H:
            caseKey = 5;
            break;
         case NOTIFICATIONS_FTUE_48H:
            caseKey = 6;
            break;
         case NOTIFICATIONS_FTUE_72H:
            caseKey = 7;
            break;
         case SWEEP_STAKE_CENTER_8H:
            caseKey = 8;
            break;
         case SCRATCH_BONUSES_8H:
            caseKey = 9;
            break;
         case MEGAWHEEL_ACTION:
            caseKey = 10;
            break;
      }
      // Declared final without a value; the compiler accepts it only because every branch below,
      // default included, assigns it exactly once.
      final Intent intent;

      switch (caseKey) {
         case 0:
            intent = createText24Intent(context);
            break;
         case 1:
            intent = createTex48tIntent(context);
            break;
         case 2:
            intent = createTex72tIntent(context);
            break;
         case 3:
            intent = createTexMonthIntent(context);
            break;
         case 4:
            intent = createTexFtue2Intent(context);
            break;
         case 5:
            intent = createTexFtue24Intent(context);
            break;
         case 6:
            intent = createTexFtue48Intent(context);
            break;
         case 7:
            intent = createTexFtue72Intent(context);
            break;
         case 8:
            intent = createSweepCenterIntent(context);
            break;
         case 9:
            intent = createScratchCardIntent(context);
            break;
         case 10:
            intent = createMegaWheelNotificationIntent(context);
            break;
         // Example: create(context, "anything_else") leaves key -1, lands here, and returns an
         // intent whose action is MEGAWHEEL_ACTION.
         default:
            intent = createMegaWheelNotificationIntent(context);
            break;
      }

      return intent;
   }

   /**
    * Mutates the Intent it is given and returns that same object. addFlags ORs the two flags into
    * any already set rather than replacing them, and putExtra overwrites an earlier title or
    * message stored under the same key.
    */
   private static Intent mapTitleAndMessage(final Intent intent, final String action,
                                            final String title, final String message) {
      // Intent.filterEquals compares action and component but ignores extras, so distinct actions
      // are what keep intents for different kinds apart; the action is also the value
      // NotificationFactory reads back.
      intent.setAction(action);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      intent.putExtra(NOTIFICATION_TITLE, title);
      intent.putExtra(NOTIFICATION_MESSAGE, message);

      return intent;
   }

   /**
    * Private constructor: the class only offers static methods and is never instantiated.
    */
   private AlarmIntentFactory() {

   }
}
