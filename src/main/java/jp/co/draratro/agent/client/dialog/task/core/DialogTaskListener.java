package jp.co.draratro.agent.client.dialog.task.core;

/**
 * DialogTaskListener.
 */
public interface DialogTaskListener<T extends DialogTaskResult> {
    /**
     * When DialogTask is started.
     * <br/>
     * An error that occurred immediately before starting<br/>
     * can be reported by <code>args.setErrorCode()</code>.
     * <br/>
     *
     * <pre>
     * {@code
     *  DialogTaskListener<? extends DialogTaskResult> dialogTaskListener = new DialogTaskListener<? extends DialogTaskResult>() {
     *      @Override
     *      public void onStart(OnStartArgs args) {
     *          if (error occurs) {
     *              args.setErrorCode(errorCode);
     *              return;
     *          }
     *      }
     *
     *      @Override
     *      public void onEnd(DialogTaskResult result) {
     *      }
     *  };
     * }
     * </pre>
     *
     * @param args OnStartArgs
     */
    void onStart(OnStartArgs args);

    /**
     * When DialogTask is ended.
     * <br/>
     * If you use subclass of {@link DialogTaskResult},<br/>
     * define methods to get its specific objects and call them.
     *
     * @param result DialogTaskResult
     */
    void onEnd(T result);
}
