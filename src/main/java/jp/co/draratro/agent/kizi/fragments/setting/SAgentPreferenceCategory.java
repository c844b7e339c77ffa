/*
 * A preference category that redraws its title in the sagent_color_primary color each time it is
 * bound. All three constructors only pass their arguments on to PreferenceCategory.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import jp.co.draratro.agent.client.R;
import jp.co.draratro.agent.client.utils.ResourceUtil;

public class SAgentPreferenceCategory extends PreferenceCategory {
    public SAgentPreferenceCategory(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
    }

    public SAgentPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SAgentPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // The layout must contain android.R.id.title, or setTextColor fails on a null view. The
        // color is set before the superclass binds the rest of the view.
        TextView titlteView =  (TextView)view.findViewById(android.R.id.title);
        titlteView.setTextColor(ResourceUtil.getColor(this.getContext(), R.color.sagent_color_primary));
        super.onBindView(view);
    }
}
