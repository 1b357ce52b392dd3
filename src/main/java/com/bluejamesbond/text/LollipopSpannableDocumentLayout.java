/*
 * Builds a hyphenated text layout by turning chosen soft hyphens (U+00AD) into visible '-'
 * characters and, where no soft hyphen in a word gives a fitting break, moving the whole word to a
 * new line. The document is split at '\n' into paragraphs, which are measured in parallel on the
 * RxJava computation scheduler. Each worker lays out its paragraph, edits a private copy line by
 * line, and records each edit as a ModificationOp with an absolute document position. The ops are
 * put back in paragraph order and applied one by one to a copy of the document. That copy is then
 * laid out once.
 */
package com.bluejamesbond.text;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.text.DocumentContent;
import com.raltalor.purple.storytellingengine.android.widget.text.HyphenationStrings;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LollipopSpannableDocumentLayout extends SpannableDocumentLayout {

    /**
     * Pairs a paragraph with its position in the document so results from parallel workers can be
     * put back in order; two instances are equal when both index and paragraph content are equal.
     */
    protected static class IndexedParagraph {

        int index;
        SpannableStringBuilder paragraph;

        public IndexedParagraph(int index, SpannableStringBuilder paragraph) {
            this.index = index;
            this.paragraph = paragraph;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IndexedParagraph that = (IndexedParagraph) o;

            if (index != that.index) return false;
            return paragraph != null ? paragraph.equals(that.paragraph) : that.paragraph == null;

        }

        @Override
        public int hashCode() {
            int result = index;
            result = 31 * result + (paragraph != null ? paragraph.hashCode() : 0);
            return result;
        }
    }

    /**
     * Replaces document range [start, end) with text: start == end makes it an insertion and empty
     * text makes it a deletion; positions are absolute offsets into the document copy.
     */
    protected static class ModificationOp {
        int start;
        int end;
        String text;

        public static ModificationOp replace(int start, int end, String text) {
            ModificationOp modificationOp = new ModificationOp();
            modificationOp.start = start;
            modificationOp.end = end;
            modificationOp.text = text;
            return modificationOp;
        }
    }

    /**
     * Holds all edits for one paragraph together with that paragraph's index; the constructor
     * copies the given list, so later changes to the caller's list are not seen here.
     */
    protected static class IndexedParagraphOps {

        int index;
        List<ModificationOp> ops;

        public IndexedParagraphOps(int index, List<ModificationOp> ops) {
            this.index = index;
            this.ops = new ArrayList<ModificationOp>(ops);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            IndexedParagraphOps that = (IndexedParagraphOps) o;

            if (index != that.index) return false;
            return ops != null ? ops.equals(that.ops) : that.ops == null;

        }

        @Override
        public int hashCode() {
            int result = index;
            result = 31 * result + (ops != null ? ops.hashCode() : 0);
            return result;
        }
    }

    public LollipopSpannableDocumentLayout(Context context, TextPaint textPaint, DocumentContent documentContent, IDocumentLayout.Listener documentLayoutListener) {
        super(context, textPaint, documentContent, documentLayoutListener);
    }

    @Override
    protected Layout getHyphenatedLayout(int width) {

        // Edits go into this copy, so originalText keeps its soft hyphens for later layouts at
        // other widths.
        SpannableStringBuilder rawDocument = new SpannableStringBuilder(originalText);
        TextPaint textPaint = (TextPaint) getPaint();

        Layout layout;

        // An empty document is laid out unchanged; the other branch reads the last character,
        // which would fail on empty text.
        if (rawDocument.length() == 0) {
            layout = createStaticLayout(rawDocument, textPaint, width);
        } else {

            // remove duplicate SHY
            removeDuplicateSoftHyphens(rawDocument);

            // find the paragraph breaks
            List<Integer> documentBreaks = tokenizeLollipop(rawDocument, 0, rawDocument.length(), '\n');
            // Every paragraph after the first starts with its own '\n', because each slice begins
            // at the previous break; e.g. "ab\ncd\nef" with breaks [2, 5] gives "ab", "\ncd",
            // "\nef". So documentBreaks.get(index - 1) is a paragraph's start offset in the
            // document.
            List<SpannableStringBuilder> paragraphs = new ArrayList<SpannableStringBuilder>();

            int offset = 0;
            for (Integer documentBreak : documentBreaks) {
                paragraphs.add(SpannableStringBuilder.valueOf(rawDocument.subSequence(offset, documentBreak)));
                offset = documentBreak;
            }
            paragraphs.add(SpannableStringBuilder.valueOf(rawDocument.subSequence(offset, rawDocument.length())));

            // Paragraphs are processed independently, each on a computation thread, and only the
            // returned ops leave the worker.
            List<ModificationOp> modificationOps = Flowable.fromIterable(paragraphs).zipWith(Flowable.range(0, paragraphs.size()), (paragraph, index) -> new IndexedParagraph(index, paragraph)).parallel()
                    .runOn(Schedulers.computation()).map(indexedParagraph -> {

                        List<ModificationOp> ops = new ArrayList<ModificationOp>();
                        int index = indexedParagraph.index;

                        // The worker edits its own copy so the shared paragraphs list stays
                        // unchanged.
                        SpannableStringBuilder paragraph = new SpannableStringBuilder(indexedParagraph.paragraph);
                        SpannableStringBuilder lineBuilder = new SpannableStringBuilder();
                        SpannableStringBuilder wordBuilder = new SpannableStringBuilder();

                        Layout staticLayout = createStaticLayout(paragraph, textPaint, width);

                        // staticLayout is rebuilt after each edit and getLineCount is read again,
                        // so later lines follow the new breaks; the paragraph's last line is never
                        // examined because the loop stops when the next line is empty.
                        lines:
                        for (int i = 0; i < staticLayout.getLineCount(); ++i) {

                            // static layout start
                            int start = staticLayout.getLineStart(i);

                            // the next line is empty
                            if (TextUtils.isEmpty(getLine(staticLayout, i + 1)))
                                break lines;

                            // grab current line
                            CharSequence currentLine = getLine(staticLayout, i);

                            final int length = currentLine.length();
                            final char lastChar = currentLine.charAt(length - 1);

                            // Only lines that the layout broke right after a soft hyphen are
                            // changed.
                            if (lastChar == '\u00ad') {

                                lineBuilder.clear();
                                lineBuilder.append(currentLine);
                                // A trial copy of the line, with its trailing soft hyphen shown as
                                // '-', is measured before the paragraph is touched.
                                lineBuilder.replace(lineBuilder.length() - 1, lineBuilder.length(), "-", 0, "-".length());

                                if (fitsInLine(lineBuilder, textPaint, width)) {
                                    // insert hyphen and re-layout
                                    final int newLength = start + length;
                                    paragraph.replace(newLength - 1, newLength, "-", 0, HYPHEN_LENGTH);
                                    // Paragraph-local position plus paragraph start gives the
                                    // document position; e.g. paragraph 2 with breaks [10, 25],
                                    // line start 5 and length 8 gives local 12 and document 37.
                                    final int opStart = newLength - 1 + (index > 0 ? documentBreaks.get(index - 1) : 0);
                                    ops.add(ModificationOp.replace(opStart, opStart + 1, "-"));
                                    staticLayout = createStaticLayout(paragraph, textPaint, width);
                                } else {
                                    // check if the break is acceptable somewhere during the word
                                    final int lastSpaceBeforeWord = Math.max(0, TextUtils.lastIndexOf(currentLine, ' ') + 1);
                                    // The word runs from just after the last space to just before
                                    // the trailing soft hyphen; with no space, lastIndexOf gives
                                    // -1, so the word starts at 0 and spans the whole line.
                                    final CharSequence word = currentLine.subSequence(lastSpaceBeforeWord, length - 1);
                                    final List<Integer> hyphenBreaks = tokenizeLollipop(word, 0, word.length(), '\u00ad');

                                    if (hyphenBreaks.isEmpty()) {
                                        // no SHY inside the word, so move the whole word to the next line and drop the trailing SHY
                                        final int documentOffset = index > 0 ? documentBreaks.get(index - 1) : 0;
                                        final int replacePosition = documentOffset + start + lastSpaceBeforeWord;
                                        // A newline goes in before the word, which shifts the
                                        // trailing soft hyphen one place right; hence the +1
                                        // below. E.g. start 0, line "ab cd" plus soft hyphen
                                        // (length 6): the newline goes in at 3, the hyphen moves
                                        // from 5 to 6, and range 6..7 is removed.
                                        paragraph.replace(start + lastSpaceBeforeWord, start + lastSpaceBeforeWord, HyphenationStrings.NEWLINE, 0, HyphenationStrings.NEWLINE.length());
                                        ops.add(ModificationOp.replace(replacePosition, replacePosition, HyphenationStrings.NEWLINE));
                                        final int newLength = start + length + 1;
                                        paragraph.replace(newLength - 1, newLength, "", 0, "".length());
                                        final int removePosition = documentOffset + newLength;
                                        // Document ops are recorded in the same order as the
                                        // paragraph edits, so the insertion's shift is already
                                        // counted in removePosition.
                                        ops.add(ModificationOp.replace(removePosition - 1, removePosition, ""));
                                        staticLayout = createStaticLayout(paragraph, textPaint, width);
                                    } else {
                                        // iterate over shy positions from 'rightmost' to left and look if line then fits
                                        for (int j = hyphenBreaks.size() - 1; j >= 0; --j) {

                                            // estimate the new position for SHY char
                                            final int softHyphenPosition = lastSpaceBeforeWord + hyphenBreaks.get(j) + 1;

                                            // check if adding hyphen to line fits line
                                            wordBuilder.clear();
                                            // The prefix runs through the candidate soft hyphen;
                                            // e.g. word start 4 and break 2 put the hyphen at line
                                            // index 6, so the prefix is 0..7 and its last
                                            // character becomes '-'.
                                            wordBuilder.append(currentLine.subSequence(0, softHyphenPosition));
                                            wordBuilder.replace(wordBuilder.length() - 1, wordBuilder.length(), "-", 0, HYPHEN_LENGTH);

                                            if (fitsInLine(wordBuilder, textPaint, width)) {
                                                // adding hyphen fits!
                                                final int newLength = start + softHyphenPosition;
                                                paragraph.replace(newLength - 1, newLength, "-", 0, HYPHEN_LENGTH);
                                                final int opStart = newLength - 1 + (index > 0 ? documentBreaks.get(index - 1) : 0);
                                                ops.add(ModificationOp.replace(opStart, opStart + 1, "-"));
                                                staticLayout = createStaticLayout(paragraph, textPaint, width);

                                                // Candidates are tried from the right, so the first
                                                // one that fits is the longest prefix that fits; no
                                                // more are tried.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // After this map, results are sorted by paragraph index, because parallel
                        // workers finish in any order. Each paragraph's ops are then joined in
                        // document order, and blockingGet blocks the calling thread until every
                        // paragraph is done.
                        return new IndexedParagraphOps(indexedParagraph.index, ops);
                    }).sequential().sorted((tuple1, tuple2) -> Integer.valueOf(tuple1.index).compareTo(tuple2.index)).concatMap(indexedParagraphOps -> Flowable.fromIterable(indexedParagraphOps.ops)).toList().blockingGet();

            final int modificationCount = modificationOps.size();

            for (int i = 0; i < modificationCount; ++i) {
                ModificationOp op = modificationOps.get(i);
                // Ops are applied strictly in list order, because an insertion or deletion shifts
                // every position after it.
                rawDocument.replace(op.start, op.end, op.text, 0, op.text.length());
            }

            // if document ends without newline, add newline
            final int rawDocLength = rawDocument.length();
            // The document is made to end with a newline before the final layout.
            if (rawDocument.charAt(rawDocLength - 1) != '\n') {
                rawDocument.replace(rawDocLength, rawDocLength, HyphenationStrings.NEWLINE, 0, HyphenationStrings.NEWLINE.length());
            }

            layout = createStaticLayout(rawDocument, textPaint, width);
        }

        return layout;
    }

    /**
     * Collects, in ascending order, each index in [startIndex, endIndex) whose character equals
     * breaks; the list is empty when there is none.
     */
    private static List<Integer> tokenizeLollipop(CharSequence charSequence, int startIndex, int endIndex, char breaks) {
        List<Integer> boundaries = new ArrayList<Integer>();
        for (int i = startIndex; i < endIndex; ++i) {
            if (charSequence.charAt(i) == breaks) {
                boundaries.add(Integer.valueOf(i));
            }
        }
        return boundaries;
    }

}
