// Stand-in dialog logic of the core server's news recipe: asks the phone to fetch the news (news r2:
// the Kyodo service for Japanese, Socialife otherwise) and reads the titles.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsReadingItem;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsResultStatus;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsServiceType;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsFunction;
import com.draratro.csx.sagent.recipe.news.presentation.p2.NewsPresentationImplement;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerInput;
import com.draratro.csx.sagent.recipe.news.reverse_invoker.r2.NewsReverseInvokerOutput;

import java.util.ArrayList;
import java.util.List;

public class NewsRecipe extends StandInRecipe {

    public NewsRecipe() {
        super("news");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return new NewsReverseInvokerInput(NewsReverseInvokerCommand.NEWS,
                "ja".equals(locale(dc).getLanguage()) ? NewsServiceType.KYODO_NEWS : NewsServiceType.SOCIALIFE_NEWS);
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final NewsPresentationImplement p = new NewsPresentationImplement();
        final NewsReverseInvokerOutput news = (NewsReverseInvokerOutput) output;
        if (news == null || news.getNewsResultStatus() != NewsResultStatus.SUCCESS_GET_NEWS || news.getNewsInfo() == null
                || news.getNewsInfo().getNewsItems() == null || news.getNewsInfo().getNewsItems().isEmpty()) {
            say(dc, p, NewsFunction.READ_NEWS, "none");
            return;
        }
        final List<NewsReadingItem> reading = new ArrayList<>();
        final StringBuilder titles = new StringBuilder();
        for (NewsItem item : news.getNewsInfo().getNewsItems()) {
            reading.add(new NewsReadingItem(item.getId(), item.getTitle(), item.getSentences() == null ? "" : String.join(" ", item.getSentences()),
                    item.getName(), item.getURL()));
            titles.append(titles.length() == 0 ? "" : " ").append(item.getTitle());
        }
        p.setNewsInfo(news.getNewsInfo());
        p.setReadingItemList(reading);
        p.setNewsAggregateName(new SpeechPresentationMessage(dc.getResources().get(phrase("opening"))));
        say(dc, p, NewsFunction.READ_NEWS, "item", titles.toString());
    }
}
