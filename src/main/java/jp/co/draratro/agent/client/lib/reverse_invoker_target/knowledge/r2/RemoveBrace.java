/*
 * Strips bracketed text. Square and round brackets, ASCII or full-width, are depth-counted
 * separately, and the brackets and every character inside either kind are dropped.
 */
package jp.co.draratro.agent.client.lib.reverse_invoker_target.knowledge.r2;

public class RemoveBrace {

    String getRemoveBracesText(String text) {
        String str = "";
        int sbraces = 0; // []、［］の数を数える
        int pbraces = 0; // ()、（）の数を数える

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ('[' == c || '［' == c) {
                sbraces++;
            } else if (']' == c || '］' == c) {
                if (sbraces > 0) {
                    sbraces--;
                }
            } else if ('(' == c || '（' == c) {
                pbraces++;
            } else if (')' == c || '）' == c) {
                if (pbraces > 0) {
                    pbraces--;
                }
            } else {
                // Example: "Foo (bar [x]) baz" becomes "Foo  baz". An unmatched closer is simply
                // dropped, and an unclosed opener drops the rest of the text.
                if (sbraces != 0 || pbraces != 0) {
                    continue;
                }
                str += c;
            }
        }
        return str;
    }

}
