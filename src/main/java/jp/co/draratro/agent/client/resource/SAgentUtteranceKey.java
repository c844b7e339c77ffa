/*
 * Holds fixed assistant phrases as enum constants, each carrying one text to be spoken and one to
 * be displayed, packed as a single pipe-separated string of per-language variants. Callers take a
 * constant and ask for either form with a Context and Locale. Both getters pass the packed string
 * and the locale's string form to ResourceUtil.getLangTypeString and return its result unchanged.
 * The constants hold no mutable state, so they can be shared freely across threads.
 */
package jp.co.draratro.agent.client.resource;

import android.content.Context;

import java.util.Locale;

import jp.co.draratro.agent.client.utils.ResourceUtil;

/**
 * Every constant packs eight pipe-separated segments in the same order: German, two English
 * variants, Spanish, French, Italian, Russian, Japanese. All entries go through the same lookup,
 * so a new constant or language must keep this segment count and order. Otherwise a locale would
 * resolve to another language's text.
 */
public enum SAgentUtteranceKey implements SimpleUtteranceKey, CommonUtteranceKey {
    /**
     * Spoken and displayed texts are identical here. Changing only one of the two arguments would
     * make the voice and the screen disagree.
     */
    DIALOG_NO_VOICE_DETECTED_PT1(
            "Ich konnte deinen Sprachbefehl nicht verstehen.|I didn't hear you well.|I didn't hear you well.|No he oído bien lo que has dicho.|Je n'ai pas bien reconnu votre énoncé.|Non ho capito la tua frase.|К сожалению, я не смогла распознать вашу команду.|音声が聞き取れませんでした",
            "Ich konnte deinen Sprachbefehl nicht verstehen.|I didn't hear you well.|I didn't hear you well.|No he oído bien lo que has dicho.|Je n'ai pas bien reconnu votre énoncé.|Non ho capito la tua frase.|К сожалению, я не смогла распознать вашу команду.|音声が聞き取れませんでした"),
    DIALOG_NO_VOICE_DETECTED_PT2(
            "Ich habe es nicht verstanden.|I didn't catch what you just said.|I didn't catch what you just said.|No he entendido lo que has dicho.|Je n'ai pas bien compris ce que vous avez dit.|Non ho sentito quello che hai detto.|Я не смогла услышать вашу команду.|声がよく聞こえませんでした",
            "Ich habe es nicht verstanden.|I didn't catch what you just said.|I didn't catch what you just said.|No he entendido lo que has dicho.|Je n'ai pas bien compris ce que vous avez dit.|Non ho sentito quello che hai detto.|Я не смогла услышать вашу команду.|声がよく聞こえませんでした"),
    /**
     * Only the Japanese segment ends with a full stop inside the segment. The pipe split does not
     * trim punctuation, so each segment is used exactly as written.
     */
    DIALOG_OOBE_BEGINNING(
            "Schön, Sie kennenzulernen.|Nice to meet you.|Nice to meet you.|Gusto en conocerlo.|Ravi de vous rencontrer.|Piacere di conoscerti.|Приятно познакомиться.|はじめまして。",
            "Schön, Sie kennenzulernen.|Nice to meet you.|Nice to meet you.|Gusto en conocerlo.|Ravi de vous rencontrer.|Piacere di conoscerti.|Приятно познакомиться.|はじめまして。"),
    /**
     * The embedded \n is part of each segment and reaches both the speech and the display paths. A
     * line break in the displayed text also sits in the spoken text.
     */
    DIALOG_OOBE_ASSISTANT_STARTUP_MESSAGE_TUTORIAL(
            "Ich bin ab jetzt Ihr Assistent.\nEine Zusammenfassung des Tages wird abgespielt, wenn Sie Xperia Ear benutzen, wie z. B. Wetter, Kalender und Nachrichten des Tages.|I will be your assistant from now on.\nA summary of the day will play when you wear Xperia Ear, such as today's weather, schedule, news, etc.|I will be your assistant from now on.\nA summary of the day will play when you wear Xperia Ear, such as today's weather, schedule, news, etc.|Seré su asistente de ahora en más.\nSe reproducirá un resumen del día cuando se coloque Xperia Ear, como el clima de hoy, el programa, las noticias, etc.|À partir de maintenant, je vais être votre assistant.\nLorsque vous mettrez votre oreillette Xperia Ear, vous entendrez un résumé de la journée, comme la météo du jour, votre emploi du temps, les actualités, etc.|Da questo momento, sarò il tuo assistente.\nQuando indossi Xperia Ear, verrà riprodotto un riepilogo della giornata, ad esempio, le informazioni sul meteo, i tuoi impegni, le notizie e così via.|Теперь я буду вашим помощником.\nКогда устройство Xperia Ear надето, будет воспроизведена сводка за день, например погода на текущий момент, расписание, новости и т. п.|これからあなたのアシスタントになります。\nXperia Earを耳に装着したとき、今日の天気やスケジュール、ニュースなどをお知らせします。",
            "Ich bin ab jetzt Ihr Assistent.\nEine Zusammenfassung des Tages wird abgespielt, wenn Sie Xperia Ear benutzen, wie z. B. Wetter, Kalender und Nachrichten des Tages.|I will be your assistant from now on.\nA summary of the day will play when you wear Xperia Ear, such as today's weather, schedule, news, etc.|I will be your assistant from now on.\nA summary of the day will play when you wear Xperia Ear, such as today's weather, schedule, news, etc.|Seré su asistente de ahora en más.\nSe reproducirá un resumen del día cuando se coloque Xperia Ear, como el clima de hoy, el programa, las noticias, etc.|À partir de maintenant, je vais être votre assistant.\nLorsque vous mettrez votre oreillette Xperia Ear, vous entendrez un résumé de la journée, comme la météo du jour, votre emploi du temps, les actualités, etc.|Da questo momento, sarò il tuo assistente.\nQuando indossi Xperia Ear, verrà riprodotto un riepilogo della giornata, ad esempio, le informazioni sul meteo, i tuoi impegni, le notizie e così via.|Теперь я буду вашим помощником.\nКогда устройство Xperia Ear надето, будет воспроизведена сводка за день, например погода на текущий момент, расписание, новости и т. п.|これからあなたのアシスタントになります。\nXperia Earを耳に装着したとき、今日の天気やスケジュール、ニュースなどをお知らせします。"),
    DIALOG_OOBE_PRESS_KEY(
            "Drücken Sie kurz die Taste auf Xperia Ear|Short press the key on Xperia Ear|Short press the key on Xperia Ear|Presione brevemente la tecla de Xperia Ear|Appuyez brièvement sur la touche de l'oreillette Xperia Ear|Premi brevemente il tasto su Xperia Ear|Коротко нажмите кнопку на Xperia Ear|Xperia Earのキーを押してください。",
            "Drücken Sie kurz die Taste auf Xperia Ear|Short press the key on Xperia Ear|Short press the key on Xperia Ear|Presione brevemente la tecla de Xperia Ear|Appuyez brièvement sur la touche de l'oreillette Xperia Ear|Premi brevemente il tasto su Xperia Ear|Коротко нажмите кнопку на Xperia Ear|Xperia Earのキーを押してください。"),
    DIALOG_OOBE_PRESS_KEY_TO_SPEAK(
            "Wenn Sie mich brauchen, müssen Sie nur die Taste auf Xperia Ear kurz drücken.|You can reach me whenever you short press the key on Xperia Ear.|You can reach me whenever you short press the key on Xperia Ear.|Puede obtener mi ayuda cada vez que presione brevemente la tecla de Xperia Ear.|Vous pouvez me joindre dès que vous appuyez brièvement sur la touche de l'oreillette Xperia Ear.|Per attivarmi, ti basta premere brevemente il tasto su Xperia Ear.|Получить помощь можно в любой момент, коротко нажав кнопку Xperia Ear.|今のようにキーを押すことでXperia Earに話しかけることができます。",
            "Wenn Sie mich brauchen, müssen Sie nur die Taste auf Xperia Ear kurz drücken.|You can reach me whenever you short press the key on Xperia Ear.|You can reach me whenever you short press the key on Xperia Ear.|Puede obtener mi ayuda cada vez que presione brevemente la tecla de Xperia Ear.|Vous pouvez me joindre dès que vous appuyez brièvement sur la touche de l'oreillette Xperia Ear.|Per attivarmi, ti basta premere brevemente il tasto su Xperia Ear.|Получить помощь можно в любой момент, коротко нажав кнопку Xperia Ear.|今のようにキーを押すことでXperia Earに話しかけることができます。"),
    /**
     * The French and Russian segments use escaped double quotes, while the German one uses
     * typographic quotes. None of these characters is a pipe, so they do not affect the segment
     * split.
     */
    DIALOG_OOBE_SAY_HELLO_AFTER_BEEP(
            "Sagen Sie „Hallo“, wenn Sie den Ton zur Eingabe von Sprachbefehlen hören|Say Hello after you hear the sound to let you start voice commands|Say Hello after you hear the sound to let you start voice commands|Diga Hola una vez que escuche el sonido que le permita iniciar los comandos de voz|Dites \"Bonjour\" après avoir entendu le son indiquant que vous pouvez commencer à utiliser les commandes vocales.|Di' Ciao dopo il segnale acustico per iniziare a usare i comandi vocali|Скажите \"Привет\" после сигнала для запуска голосовых команд.|このあと発話開始のお知らせ音が鳴るのでこんにちはと話しかけてください。",
            "Sagen Sie „Hallo“, wenn Sie den Ton zur Eingabe von Sprachbefehlen hören|Say Hello after you hear the sound to let you start voice commands|Say Hello after you hear the sound to let you start voice commands|Diga Hola una vez que escuche el sonido que le permita iniciar los comandos de voz|Dites \"Bonjour\" après avoir entendu le son indiquant que vous pouvez commencer à utiliser les commandes vocales.|Di' Ciao dopo il segnale acustico per iniziare a usare i comandi vocali|Скажите \"Привет\" после сигнала для запуска голосовых команд.|このあと発話開始のお知らせ音が鳴るのでこんにちはと話しかけてください。"),
    /**
     * This is one of only two constants whose spoken and displayed strings differ, and only in the
     * Japanese segment. The spoken form writes the key word in kana and leaves out the ™ sign,
     * while the display form uses kanji and the ™. The two English segments also differ from each
     * other in spelling, which is why both English slots are kept.
     */
    DIALOG_LONG_PRESS_INACTIVE(
            "Der Befehl „Lang drücken“ ist standardmäßig deaktiviert. Um ihn zu verwenden, müssen Sie ihn in der Host-Anwendung unter der Karte „Tastenfunktionen“ einrichten.|Long-press command is turned off by default. To use it, set it up under the key behaviour card in the host application.|Long press command is turned off by default. To use it, set it up under the key behavior card in the host application.|El comando de pulsación larga está desactivado de forma predeterminada. Para usarlo, configúrelo en la tarjeta de comportamiento de teclas en la aplicación anfitrión.|Par défaut, la commande d'appui prolongé est désactivée. Pour pouvoir l'utiliser, configurez-la sous la carte de comportement des touches de l'application hôte.|Il comando Pressione prolungata è disattivato per impostazione predefinita. Per utilizzarlo, configuralo nella scheda relativa al comportamento dei tasti nell'applicazione host.|Долгое нажатие по умолчанию отключено. Чтобы использовать эту функцию, настройте ее в разделе поведения клавиш в основном приложении.|ながおし操作は標準でOFFに設定されています。使用するにはXperia Earアプリケーションの[キーの動作]カードでながおし操作を設定してください。",
            "Der Befehl „Lang drücken“ ist standardmäßig deaktiviert. Um ihn zu verwenden, müssen Sie ihn in der Host-Anwendung unter der Karte „Tastenfunktionen“ einrichten.|Long-press command is turned off by default. To use it, set it up under the key behaviour card in the host application.|Long press command is turned off by default. To use it, set it up under the key behavior card in the host application.|El comando de pulsación larga está desactivado de forma predeterminada. Para usarlo, configúrelo en la tarjeta de comportamiento de teclas en la aplicación anfitrión.|Par défaut, la commande d'appui prolongé est désactivée. Pour pouvoir l'utiliser, configurez-la sous la carte de comportement des touches de l'application hôte.|Il comando Pressione prolungata è disattivato per impostazione predefinita. Per utilizzarlo, configuralo nella scheda relativa al comportamento dei tasti nell'applicazione host.|Долгое нажатие по умолчанию отключено. Чтобы использовать эту функцию, настройте ее в разделе поведения клавиш в основном приложении.|長押し操作は標準でOFFに設定されています。使用するにはXperia™ Earアプリケーションの[キーの動作]カードで長押し操作を設定してください。"),
    /**
     * The spoken string spells the application name differently from the displayed string in most
     * segments, while the rest of each sentence matches. Any edit to the wording has to be made in
     * both arguments, keeping each version's own spelling of the name.
     */
    DIALOG_FIRMWARE_UPDATE_IS_READY(
            "Neue Firmware ist verfügbar. Rufen Sie bitte die Anwendung „Xpiria Ihr“ auf, um sie zu aktualisieren.|New firmware is available. Please go to Experia Ear application to update it.|New firmware is available. Please go to Experia Ear application to update it.|Nuevo firmware disponible. Vaya a la aplicación ecsperia íiar para actualizarlo.|Nouveau micrologiciel disponible. Accédez à l'application X peria Ear pour la mettre à jour.|Nuovo firmware disponibile. Accedi all'applicazione ecspiria ìar per aggiornarlo.|Доступно новое микропрограммное обеспечение. Для обновления перейдите в приложение экспиирия ийяя.|新しいファームウェアが利用可能です。Xperia Earアプリケーションへ移動し、更新してください。",
            "Neue Firmware ist verfügbar. Rufen Sie bitte die Anwendung „Xperia™ Ear“ auf, um sie zu aktualisieren.|New firmware is available. Please go to Xperia™ Ear application to update it.|New firmware is available. Please go to Xperia™ Ear application to update it.|Nuevo firmware disponible. Vaya a la aplicación Xperia™ Ear para actualizarlo.|Nouveau micrologiciel disponible. Accédez à l'application Xperia™ Ear pour la mettre à jour.|Nuovo firmware disponibile. Accedi all'applicazione Xperia™ Ear per aggiornarlo.|Доступно новое микропрограммное обеспечение. Для обновления перейдите в приложение Xperia™ Ear.|新しいファームウェアが利用可能です。Xperia™ Earアプリケーションへ移動し、更新してください。");

    /**
     * Packed pipe-separated text returned, after locale selection, by getSentence.
     */
    private final String mSentence;
    /**
     * Packed pipe-separated text returned, after locale selection, by getDispText. It can differ
     * from mSentence only where the constant passes two different strings.
     */
    private final String mDispText;

    /**
     * Both arguments are stored as given and never changed afterwards. Enum constructors run once
     * per constant when the class initialises.
     */
    SAgentUtteranceKey(final String sentence, final String dispText) {
        mSentence = sentence;
        mDispText = dispText;
    }

    /**
     * Implements the spoken-text accessor declared by one of the implemented interfaces.
     */
    @Override
    public String getSentence(final Context context, final Locale locale) {
        // Calling locale.toString() means a null locale throws NullPointerException before
        // ResourceUtil is reached. For Locale.JAPAN the value passed is "ja_JP", and for Locale.US
        // it is "en_US". That string and the context are the only inputs besides the packed text,
        // so the same constant and locale always yield the same lookup.
        return ResourceUtil.getLangTypeString(context, locale.toString(), mSentence);
    }

    /**
     * Implements the display-text accessor, mirroring getSentence but reading mDispText.
     */
    @Override
    public String getDispText(final Context context, final Locale locale) {
        // Uses the same locale string and lookup as getSentence. The two methods therefore pick
        // the same segment position, and they can only differ in output when mDispText differs
        // from mSentence.
        return ResourceUtil.getLangTypeString(context, locale.toString(), mDispText);
    }
}
