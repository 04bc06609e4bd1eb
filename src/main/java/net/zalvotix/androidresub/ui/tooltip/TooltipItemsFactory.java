/*
 * Builds the content of contest tooltips from a contest name: a title with a styled message, and a
 * click action that opens a Helpshift FAQ. Messages come from string resources formatted with
 * values read from the shared Initialize settings. They then pass through boldSpannable, which
 * drops the brace markers and bolds what they enclosed. clickAction and createTitleAndMessage
 * accept the same five names and throw IllegalStateException for any other, so a new contest type
 * must be added to both switches.
 */
package net.zalvotix.androidresub.ui.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.core.util.Pair;

import com.annimon.stream.Optional;
import com.helpshift.support.Support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zalvotix.androidresub.R;
import net.zalvotix.androidresub.model.initialize.ClientSettings;
import net.zalvotix.androidresub.model.initialize.InitializationData;
import net.zalvotix.androidresub.model.initialize.Initialize;

public final class TooltipItemsFactory {
    /**
     * Lazy match, so "a {b} c {d}" yields "{b}" and "{d}" as two matches rather than one run from
     * the first brace to the last.
     */
    public static final String PATTERN = "\\{.*?\\}";
    /**
     * Same shape with square brackets; the bold helpers strip the first and last character of any
     * match, so either pattern works with them.
     */
    public static final String PATTERN_BOLD = "\\[.*?\\]";

    /**
     * @param contestName - запрашиваемый лейбл.
     * @return - для переданного лейбла функция клика.
     */
    public static Runnable clickAction(final Activity context, final String contestName) {
        // Matching is exact and case-sensitive, and a null name throws NullPointerException at
        // intern(). The FAQ is shown only when the returned Runnable runs, using the captured
        // Activity.
        switch (contestName.intern()) {

            // "superly" and "weekly" share one FAQ id.
            case "superly":
            case "weekly":
                return () -> {
                    Support.showSingleFAQ(context, "85");
                };

            case "premium":
                return () -> {
                    Support.showSingleFAQ(context, "83");
                };

            case "daily":
                return () -> {
                    Support.showSingleFAQ(context, "84");
                };
            case "multi":
                return () -> {
                    Support.showSingleFAQ(context, "88");
                };
            case "classic":
                return () -> {
                    Support.showSingleFAQ(context, "82");
                };

            default:
                throw new IllegalStateException("Unexpected value contestName: " + contestName.intern());
        }

    }

    /**
     * Обработчик tooltip item-ов
     *
     * @param contestName - параметр для анализа и включения для него необходимого тайтла и текста
     */
    public static Pair<String, SpannableStringBuilder> createTitleAndMessage(final Context context, final String contestName) {
        // Each name maps to a fixed English title; "superly" and "weekly" share the same message
        // builder but get different titles.
        switch (contestName.intern()) {

            case "superly":
                // Any null link in the chain, from Initialize.get() down to the name, yields an
                // empty string, so the message still formats with a blank name.
                String seasonSweepstakeName = Optional.ofNullable(Initialize.get())
                        .map(Initialize::getData)
                        .map(InitializationData::getClientSettings)
                        .map(ClientSettings::getSeasonSweepstakeName)
                        .orElseGet(() -> "");
                return new Pair<>("Monthly Sweeps", createMonthlySweeps(context, seasonSweepstakeName));
            case "weekly":
                String seasonSweepstakeName2 = Optional.ofNullable(Initialize.get())
                        .map(Initialize::getData)
                        .map(InitializationData::getClientSettings)
                        .map(ClientSettings::getSeasonSweepstakeName)
                        .orElseGet(() -> "");
                return new Pair<>("Season sweepstakes", createMonthlySweeps(context, seasonSweepstakeName2));

            case "premium":
                return new Pair<>("Premium Sweeps", createPremiumSweeps(context));

            case "daily":
                return new Pair<>("Daily Sweeps", createDailySweeps(context));

            case "multi":
                // A null at any step gives 0, which is then substituted as the prize count.
                int multiSweepstakePrizes = Optional.ofNullable(Initialize.get())
                        .map(Initialize::getData)
                        .map(InitializationData::getClientSettings)
                        .map(ClientSettings::getMultiSweepstakePrizes)
                        .orElseGet(() -> 0);

                return new Pair<>("Multi Sweeps", createMultiSweeps(context, multiSweepstakePrizes));
            case "classic":
                return new Pair<>("Classic Sweeps", createClassicSweeps(context));
            default:
                throw new IllegalStateException("Unexpected value contestName: " + contestName.intern());
        }
    }

    /**
     * Подставляет название розыгрыша в текст и выделяет жирным части в фигурных скобках.
     */
    static SpannableStringBuilder createMonthlySweeps(final Context context, final String seasonSweepstakeName) {
        // The name is inserted before bold parsing, so braces inside the name itself would also be
        // read as bold markers.
        String text = context.getString(R.string.tooltip_monthly_sweeps, seasonSweepstakeName);
        return boldSpannable(text, PATTERN);
    }

    static SpannableStringBuilder createDailySweeps(final Context context) {
        String text = context.getString(R.string.tooltip_daily_sweeps);
        return boldSpannable(text, PATTERN);
    }

    static SpannableStringBuilder createMultiSweeps(final Context context, int prizeCounter) {
        // количество призов подставляется в строку
        String text = context.getString(R.string.tooltip_multi_sweeps, prizeCounter);
        return boldSpannable(text, PATTERN);
    }

    static SpannableStringBuilder createPremiumSweeps(final Context context) {
        String text = context.getString(R.string.tooltip_premium_sweeps);
        return boldSpannable(text, PATTERN);
    }

    static SpannableStringBuilder createClassicSweeps(final Context context) {
        String text = context.getString(R.string.tooltip_classic_sweeps);
        return boldSpannable(text, PATTERN);
    }

    /**
     * Приватный, нельзя инициализировать класс
     */
    private TooltipItemsFactory() {

    }

    /**
     * Выделяет жирным части строки в виде {строка}.
     *
     * @param text - строка
     * @return SpannableStringBuilder с обработанной строкой.
     */
    public static SpannableStringBuilder boldSpannable(String text) {
        return boldSpannable(text, PATTERN);
    }

    /**
     * Выделяем сроку pattern в виде {строка} -> строка жирный
     *
     * @param text    - строка
     * @param pattern - паттерн
     * @return SpannableStringBuilder с обработанной строкой.
     */
   public static SpannableStringBuilder boldSpannable(String text, String pattern) {
        // Builds the result chunk by chunk. For each match, appendReplacement writes the text
        // since the previous match plus the unwrapped inner text, so that inner text is always the
        // tail of what was just appended and its span can be measured from the builder's end.
        // Example: "Win {big} now" gives the chunk "Win big" and a span over 4..7 (7 - 3), then
        // the tail " now", producing "Win big now" with "big" bold.
        StringBuffer buffer = new StringBuffer();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Pattern pt = Pattern.compile(pattern);
        Matcher matcher = pt.matcher(text);
        // Проверка на наличие совпадений
        while (matcher.find()) {
            // appendReplacement appends, so the buffer is cleared each round; otherwise earlier
            // chunks would be added to the builder again.
            buffer.setLength(0);
            String app = matcher.group();
            String boldText = app.substring(1, app.length() - 1);
            // The inner text is quoted as a literal replacement, so "$" or "\" inside it are kept
            // as they are.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(boldText));
            builder.append(buffer.toString());
            int startImportant = builder.length() - boldText.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), startImportant, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // appendTail adds the text after the last match, or the whole text when nothing matched,
        // so a string without markers comes back unchanged and unstyled.
        buffer.setLength(0);
        matcher.appendTail(buffer);
        builder.append(buffer.toString());
        return builder;
    }

    /**
     * Same algorithm over a spannable source; the output is rebuilt from plain strings, so spans
     * already on source are not carried into the result.
     */
    public static SpannableStringBuilder boldSpannable(SpannableStringBuilder source, String pattern) {
        StringBuffer buffer = new StringBuffer();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Pattern pt = Pattern.compile(pattern);
        Matcher matcher = pt.matcher(source);
        // Проверка на наличие совпадений
        while (matcher.find()) {
            buffer.setLength(0);
            String app = matcher.group();
            String boldText = app.substring(1, app.length() - 1);
            matcher.appendReplacement(buffer, boldText);
            builder.append(buffer.toString());
            int startImportant = builder.length() - boldText.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), startImportant, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        buffer.setLength(0);
        matcher.appendTail(buffer);
        builder.append(buffer.toString());
        return builder;
    }


    /**
     * Same algorithm as boldSpannable with the caller's pattern, but each unwrapped segment gets a
     * white foreground color as well as bold, over the same range.
     */
    public static SpannableStringBuilder tutorialTextDecorator(String text, String pattern) {
        StringBuffer buffer = new StringBuffer();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Pattern pt = Pattern.compile(pattern);
        Matcher matcher = pt.matcher(text);
        // Проверка на наличие совпадений
        while (matcher.find()) {
            buffer.setLength(0);
            String app = matcher.group();
            String boldText = app.substring(1, app.length() - 1);
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(boldText));
            builder.append(buffer.toString());
            int startImportant = builder.length() - boldText.length();
            builder.setSpan(new StyleSpan(Typeface.BOLD), startImportant, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.WHITE), startImportant, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        buffer.setLength(0);
        matcher.appendTail(buffer);
        builder.append(buffer.toString());
        return builder;
    }

}
