// Stand-in dialog logic of the core server's map recipe: asks the phone where it is and which map
// app it has (map r2), then shows that place, or the route to the place the utterance names.
package remote.core.recipe;

import com.draratro.csx.sagent.recipe.core.dialog.DialogContext;
import com.draratro.csx.sagent.recipe.map.api.a2.MapLocationInfo;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapDisplayType;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapFunction;
import com.draratro.csx.sagent.recipe.map.presentation.p2.MapPresentationImplement;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerInput;
import com.draratro.csx.sagent.recipe.map.reverse_invoker.r2.MapReverseInvokerOutput;

public class MapRecipe extends StandInRecipe {

    public MapRecipe() {
        super("map");
    }

    @Override
    protected Object ask(DialogContext dc) {
        return new MapReverseInvokerInput(MapReverseInvokerCommand.GET_LATITUDE_LONGITUDE, "1");
    }

    @Override
    protected void answer(DialogContext dc, Object output) {
        final MapPresentationImplement p = new MapPresentationImplement();
        final MapReverseInvokerOutput map = (MapReverseInvokerOutput) output;
        final MapLocationInfo here = map == null ? null : map.getLocationInfo();
        if (map != null) {
            p.setMapApp(map.getUseLaunchMapApp());
        }
        final String destination = find(dc, "destination");
        if (destination != null) {
            p.setDisplayType(MapDisplayType.SHOW_NAVI);
            p.setGoalLocation(destination);
            say(dc, p, MapFunction.MAP_SEARCH_ROUTE, "route", destination);
        } else if (here != null) {
            p.setDisplayType(MapDisplayType.SHOW_MAP_CURRENT_POSITION);
            p.setLatitude(here.getLatitude());
            p.setLongitude(here.getLongitude());
            say(dc, p, MapFunction.MAP_SHOW, "here");
        } else {
            say(dc, p, MapFunction.MAP_SHOW, "no_location");
        }
    }
}
