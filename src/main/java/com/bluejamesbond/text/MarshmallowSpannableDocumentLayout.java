/*
 * Builds a hyphenated layout on API 23+ by turning selected soft hyphens (U+00AD) into '-' so that
 * line breaking can use them. The document is split at '\n' into paragraphs. Each paragraph is
 * laid out in parallel with automatic hyphenation off. For each line, the code tries to pull the
 * longest fitting part of the next line's first word back, up to one of its soft hyphens. The
 * chosen positions are collected in paragraph order. Each is replaced with '-' in a document copy,
 * which is then laid out once.
 */
package com.bluejamesbond.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.text.DocumentContent;
import com.raltalor.purple.storytellingengine.android.widget.text.HyphenationStrings;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * StaticLayout.Builder and its hyphenation and break-strategy settings require API 23, which this
 * annotation declares.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MarshmallowSpannableDocumentLayout extends SpannableDocumentLayout {

    public MarshmallowSpannableDocumentLayout(Context context, TextPaint textPaint, DocumentContent documentContent, IDocumentLayout.Listener documentLayoutListener) {
        super(context, textPaint, documentContent, documentLayoutListener);
    }

    @Override
    protected Layout getHyphenatedLayout(int width) {

        // Edits go into this copy, leaving originalText as it was.
        SpannableStringBuilder rawDocument = new SpannableStringBuilder(originalText);
        TextPaint textPaint = (TextPaint) getPaint();

        Layout layout;

        // An empty document skips all processing; the later last-character check would fail on
        // empty text.
        if (rawDocument.length() == 0) {
            layout = createStaticLayoutMarshmallowAndHigher(rawDocument, textPaint, width);
        } else {

            // remove duplicate SHY
            removeDuplicateSoftHyphens(rawDocument);

            // find the paragraph breaks
            List<Integer> documentBreaks = tokenize(rawDocument, 0, rawDocument.length(), '\n');
            // Paragraphs after the first start with their '\n', so documentBreaks.get(index - 1)
            // is the paragraph's start offset in the document.
            List<SpannableStringBuilder> paragraphs = new ArrayList<SpannableStringBuilder>();

            int offset = 0;
            for (Integer documentBreak : documentBreaks) {
                paragraphs.add(SpannableStringBuilder.valueOf(rawDocument.subSequence(offset, documentBreak)));
                offset = documentBreak;
            }
            paragraphs.add(SpannableStringBuilder.valueOf(rawDocument.subSequence(offset, rawDocument.length())));

            // Each paragraph is paired with its index before being spread over computation
            // threads; the worker returns a pair of index and ops.
            List<Integer> modificationOps = Flowable.fromIterable(paragraphs).zipWith(Flowable.range(0, paragraphs.size()), (paragraph, index) -> Pair.create(paragraph, index)).parallel()
                    .runOn(Schedulers.computation()).map(indexedParagraph -> {

                        List<Integer> ops = new ArrayList<Integer>();
                        int index = indexedParagraph.second;

                        SpannableStringBuilder paragraph = new SpannableStringBuilder(indexedParagraph.first);
                        SpannableStringBuilder lineBuilder = new SpannableStringBuilder();

                        Layout staticLayout = createStaticLayoutMarshmallowAndHigher(paragraph, textPaint, width);

                        // staticLayout is rebuilt after each edit and the line count is read
                        // again, so later iterations see the new breaks.
                        for (int i = 0; i < staticLayout.getLineCount(); ++i) {

                            // grab the next line; stop if it is empty
                            CharSequence nextLine = getLine(staticLayout, i + 1);
                            if (TextUtils.isEmpty(nextLine))
                                break;

                            // Spaces are searched in the next line, leaving out its last
                            // character; a next line with no such space is skipped.
                            List<Integer> spaceIndexes = tokenize(nextLine, 0, nextLine.length() - 1, ' ');
                            if (spaceIndexes.isEmpty()) {
                                continue;
                            }

                            // try to pull a part of the next line's first word back onto the current line
                            CharSequence firstWord = nextLine.subSequence(0, spaceIndexes.get(0));

                            // Soft hyphens are searched in the first word, leaving out its last
                            // character.
                            List<Integer> wordBreaks = tokenize(firstWord, 0, firstWord.length() - 1, '\u00ad');

                            // At least two soft hyphens are needed, because the loop below never
                            // tries the last one found.
                            if (wordBreaks.size() > 1) {
                                int targetShy = -1;
                                int start = staticLayout.getLineStart(i);
                                int end = staticLayout.getLineEnd(i);

                                // The next line begins at the current line's end, so break k in
                                // the word sits at paragraph position end + k. E.g. end 20 and
                                // breaks [2, 5, 8] try 22 and then 25, but never 28. The loop
                                // stops at the first prefix that does not fit, and targetShy keeps
                                // the furthest one that fit.
                                for (int j = 0; j < wordBreaks.size() - 1; ++j) {
                                    int breakPosition = wordBreaks.get(j);
                                    lineBuilder.clear();
                                    lineBuilder.append(paragraph.subSequence(start, end + breakPosition + 1));
                                    int lineBuilderLength = lineBuilder.length();

                                    lineBuilder.replace(lineBuilderLength - 1, lineBuilderLength, "-", 0, HYPHEN_LENGTH);
                                    if (fitsInLineMarshmallow(lineBuilder, textPaint, width)) {
                                        targetShy = end + breakPosition;
                                    } else {
                                        break;
                                    }
                                }

                                if (targetShy != -1) {
                                    // With automatic hyphenation off, a '-' gives the layout a
                                    // break point here, whereas the soft hyphen alone did not lead
                                    // to a break.
                                    paragraph.replace(targetShy, targetShy + 1, "-", 0, HYPHEN_LENGTH);
                                    // The paragraph-local position plus the paragraph's start
                                    // offset gives the absolute document position.
                                    final int opStart = targetShy + (index > 0 ? documentBreaks.get(index - 1) : 0);
                                    ops.add(opStart);
                                    staticLayout = createStaticLayoutMarshmallowAndHigher(paragraph, textPaint, width);
                                }

                            }
                        }

                        // Pairs are keyed by paragraph index so the sort below restores document
                        // order before the positions are joined.
                        return Pair.create(indexedParagraph.second, ops);
                    }).sequential().sorted((tuple1, tuple2) -> tuple1.first.compareTo(tuple2.first)).concatMap(indexedParagraphOps -> Flowable.fromIterable(indexedParagraphOps.second)).toList().blockingGet();

            int nOps = modificationOps.size();

            for (int i = 0; i < nOps; ++i) {
                Integer index = modificationOps.get(i);
                // Each recorded position gets the hyphen string in place of its soft hyphen, in
                // paragraph order.
                rawDocument.replace(index, index + 1, "-", 0, HYPHEN_LENGTH);
            }

            // if document ends without newline, add newline
            int rawDocLength = rawDocument.length();
            if (rawDocument.charAt(rawDocLength - 1) != '\n') {
                // The document is made to end with a newline before the final layout.
                rawDocument.append(HyphenationStrings.NEWLINE);
            }

            layout = createStaticLayoutMarshmallowAndHigher(rawDocument, textPaint, width);
        }

        return layout;
    }

    /**
     * The text fits when laying it out at this width gives exactly one line.
     */
    private static boolean fitsInLineMarshmallow(SpannableStringBuilder currentLineBuilder, TextPaint textPaint, int width) {
        Layout staticLayout = createStaticLayoutMarshmallowAndHigher(currentLineBuilder, textPaint, width);
        return staticLayout.getLineCount() == 1;
    }

    /**
     * With hyphenation off and the simple break strategy, lines break only at the characters
     * already in the text, which keeps the fit checks and the final layout consistent.
     */
    private static StaticLayout createStaticLayoutMarshmallowAndHigher(SpannableStringBuilder rawDocument, TextPaint textPaint, int width) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(rawDocument, 0, rawDocument.length(), textPaint, width);
        builder.setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_NONE);
        builder.setBreakStrategy(StaticLayout.BREAK_STRATEGY_SIMPLE);
        return builder.build();
    }
}
