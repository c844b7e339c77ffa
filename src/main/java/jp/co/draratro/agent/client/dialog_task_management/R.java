package jp.co.draratro.agent.client.dialog_task_management;

public final class R {
    public final static class raw {
        public final static int sagent_cancel = 0x7f0e0005;
        public final static int sagent_continue_ = 0x7f0e0006;
        public final static int sagent_done = 0x7f0e0008;
        public final static int sagent_error = 0x7f0e0009;
        public final static int sagent_request_update_tts_de_de = 0x7f0e000a;
        public final static int sagent_request_update_tts_en_gb = 0x7f0e000b;
        public final static int sagent_request_update_tts_en_us = 0x7f0e000c;
        public final static int sagent_request_update_tts_es_es = 0x7f0e000d;
        public final static int sagent_request_update_tts_fr_fr = 0x7f0e000e;
        public final static int sagent_request_update_tts_it_it = 0x7f0e000f;
        public final static int sagent_request_update_tts_ja_jp = 0x7f0e0010;
        public final static int sagent_request_update_tts_ru_ru = 0x7f0e0011;
        public final static int sagent_start = 0x7f0e0012;
        public final static int sagent_start_ja_jp = 0x7f0e0013;
        public final static int sagent_summaryinfo = 0x7f0e0014;
        public final static int sagent_waiting = 0x7f0e0015;
    }
}
