/*
 * Round-trips a dialog turn's output and a history object through JSON and checks that concrete
 * classes and their values come back. DialogOutputObject goes through the framework's
 * character-based JSON serializer, which must restore the presentations inside their containers
 * and the reverse-invoker input. HistoryObject uses its own static toJson and fromJson instead; an
 * entry whose class name cannot be resolved is skipped without discarding the rest, and an empty
 * string yields null.
 */
package com.draratro.csx.sagent.recipe.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draratro.csx.sagent.fw.serialize.DefaultSpec;
import com.draratro.csx.sagent.fw.serialize.SAgentSerialization;
import com.draratro.csx.sagent.fw.serialize.spi.SAgentCharacterBasedSerializer;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockFunction;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentation;
import com.draratro.csx.sagent.recipe.clock.presentation.p2.ClockPresentationImplement;
import com.draratro.csx.sagent.recipe.common.api.HistoryItem;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.recipe.common.presentation.implement.StatePresentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.dialog.internal.DialogOutputObject;
import com.draratro.csx.sagent.recipe.core.history.HistoryObject;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerCommand;
import com.draratro.csx.sagent.recipe.schedule.reverse_invoker.r2.ScheduleReverseInvokerInput;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherHistoryItem;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherLocationHistoryItem;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

/**
 * A dialog turn's output and the client's history travel as JSON; the containers must give back
 * the concrete classes with their values.
 */
public class RecipeContainersTest {

    /**
     * One serializer for the JSON_1 spec, used for both writing and reading so both directions
     * share one format.
     */
    private static final SAgentCharacterBasedSerializer JSON =
            SAgentSerialization.createCharacterBasedSerializer(DefaultSpec.JSON_1);

    @Test
    public void turnOutputKeepsPresentationsAndReverseInvokerInput() {
        ClockPresentationImplement clock = new ClockPresentationImplement();
        clock.setHour("7");
        clock.setMinute("05");
        clock.setRecipeFunction(ClockFunction.CLOCK_TIME_24H);
        // The default-locale message fills {$1}:{$2} from 7 and 05, and must read back as It is
        // 7:05.
        clock.addMessage(new SpeechPresentationMessage("It is {$1}:{$2}.", "7", "05"));
        // A separate message list under Locale.JAPAN; getMessages(Locale.JAPAN) must return it
        // apart from the default-locale list.
        clock.addMessage(Locale.JAPAN, new SpeechPresentationMessage("7時5分です。"));
        ScheduleReverseInvokerInput input = new ScheduleReverseInvokerInput(ScheduleReverseInvokerCommand.READ_TODAY);
        input.setReadStartMillis(1000L);

        DialogOutputObject output = new DialogOutputObject();
        output.setState(DialogState.WAIT_CLIENT);
        output.addPresentation(clock);
        output.addPresentation(new StatePresentation(StatePresentation.State.DONE));
        output.setReverseInvokerInput(input);

        // Only DialogOutputObject is named as the type; the presentations are held as Presentation
        // and the reverse-invoker input comes back as a plain Object, so their concrete classes
        // must be recorded in the JSON.
        DialogOutputObject received = JSON.deserialize(JSON.serializeToString(output, DialogOutputObject.class),
                DialogOutputObject.class);

        assertEquals(DialogState.WAIT_CLIENT, received.getState());
        List<PresentationContainer> containers = received.getPresentationContainers();
        // The containers keep insertion order: the clock presentation first, the state
        // presentation second.
        assertEquals(2, containers.size());
        Presentation first = containers.get(0).getPresentation();
        assertTrue(first instanceof ClockPresentationImplement);
        ClockPresentation clockBack = (ClockPresentation) first;
        assertEquals("7", clockBack.getHour());
        assertEquals("05", clockBack.getMinute());
        assertEquals(ClockFunction.CLOCK_TIME_24H, clockBack.getRecipeFunction());
        // The presentation UUID is carried over, so a presentation keeps its identity across the
        // round trip.
        assertEquals(clock.getPresentationUUID(), clockBack.getPresentationUUID());
        assertEquals("It is 7:05.", clockBack.getMessages().get(0).getSentence());
        assertEquals("7時5分です。", clockBack.getMessages(Locale.JAPAN).get(0).getSentence());
        assertEquals(StatePresentation.State.DONE,
                ((StatePresentation) containers.get(1).getPresentation()).getState());

        Object inputBack = received.getReverseInvokerInput();
        assertTrue(inputBack instanceof ScheduleReverseInvokerInput);
        assertEquals(ScheduleReverseInvokerCommand.READ_TODAY, ((ScheduleReverseInvokerInput) inputBack).getCommandType());
        assertEquals(1000L, ((ScheduleReverseInvokerInput) inputBack).getReadStartMillis());
    }

    @Test
    public void historyItemKeepsItsClassThroughHistoryJson() {
        HistoryObject history = new HistoryObject();
        // Of the five constructor values, the key, the count 3 and the longitude 139.7 are checked
        // after the round trip.
        history.addHistoryItem(new WeatherHistoryItem(Arrays.asList(
                new WeatherLocationHistoryItem(20L, 3, "226396", 35.6, 139.7))));

        HistoryObject back = HistoryObject.fromJson(HistoryObject.toJson(history));

        List<HistoryItem> items = back.getHistoryItemList();
        assertEquals(1, items.size());
        assertTrue(items.get(0) instanceof WeatherHistoryItem);
        WeatherLocationHistoryItem location = ((WeatherHistoryItem) items.get(0)).getWeatherLocationHistoryItems().get(0);
        assertEquals("226396", location.getKey());
        assertEquals(3, location.getCount());
        assertEquals(Double.valueOf(139.7), location.getLongitude());
        // Each history item is wrapped in a container that carries an item type; a
        // WeatherHistoryItem added this way gets ITEM_TYPE_DEFAULT.
        assertEquals(HistoryItem.ITEM_TYPE_DEFAULT, back.getHistoryItemContainerList().get(0).getItemType());
    }

    @Test
    public void unknownHistoryClassIsSkipped() {
        HistoryObject history = new HistoryObject();
        history.addHistoryItem(new WeatherHistoryItem(Arrays.<WeatherLocationHistoryItem>asList()));
        // Replacing the stored class name with one that does not exist leaves this entry
        // unresolvable when read.
        String json = HistoryObject.toJson(history).replace(WeatherHistoryItem.class.getName(), "no.such.HistoryItem");

        // The unresolvable entry is dropped, leaving an empty list rather than an exception, while
        // an empty string yields null rather than an empty history.
        assertTrue(HistoryObject.fromJson(json).getHistoryItemList().isEmpty());
        assertNull(HistoryObject.fromJson(""));
    }
}
