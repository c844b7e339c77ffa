package com.draratro.csx.sagent.client.lib.reverse_invoker_target.schedule;

public final class R {
    public static final class string {
        public static final int schedule_recipe_notify_message=2131690732;
        public static final int schedule_recipe_notify_text=2131690733;
        public static final int schedule_recipe_notify_title=2131690734;
    }
}
