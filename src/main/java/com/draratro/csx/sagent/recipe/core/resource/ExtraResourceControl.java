/*
 * Splits one line of text on a tab into a name-value pair, taking the first field as the name and
 * the second as the value.
 */
package com.draratro.csx.sagent.recipe.core.resource;

public abstract class ExtraResourceControl {

    private int mIndexName = 0;
    private int mIndexValue = 1;
    private String mDelimiter = "\t";

    public ExtraResourceLine divide(String line) {
        // A line with no tab yields one field and results[1] throws
        // ArrayIndexOutOfBoundsException; fields after the second are ignored.
        String[] results = line.split(mDelimiter);
        return new Line(results[mIndexName], results[mIndexValue]);
    }

    public final static class Line implements ExtraResourceLine {
        private String mName;
        private String mValue;

        private Line(String name, String value) {
            this.mName = name;
            this.mValue = value;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }
    }
}
