/*
 * Each constant's process drives an IFragment to the view for one step of the recognition
 * tutorial; the fragment sets a state and then calls process. DEVICE_CONNECTED_AND_NOT_RECOGNIZING
 * starts recognition and moves the fragment on before showing the hello view.
 */
package jp.co.draratro.agent.client.fragments.oobe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum SAgentRecognitionFragmentState {

    DEVICE_NOT_CONNECTED {
        protected void process(IFragment fragment) {
            super.process(fragment);
            mLogger.debug("<{}>DEVICE_NOT_CONNECTED.process() enter.", Thread.currentThread().getId());

            fragment.setSkipView();
        }
    },
    DEVICE_CONNECTED_AND_NOT_RECOGNIZING {
        protected void process(IFragment fragment) {
            super.process(fragment);
            mLogger.debug("<{}>DEVICE_CONNECTED_AND_NOT_RECOGNIZING.process() enter.", Thread.currentThread().getId());

            fragment.startRecognition();
            // Set before setHelloView, so a later process call only reshows the hello view instead
            // of starting another dialog.
            fragment.setState(DEVICE_CONNECTED_AND_RECOGNIZING);
            fragment.setHelloView();
        }
    },
    DEVICE_CONNECTED_AND_RECOGNIZING {
        protected void process(IFragment fragment) {
            super.process(fragment);
            mLogger.debug("<{}>DEVICE_CONNECTED_AND_RECOGNIZING.process() enter.", Thread.currentThread().getId());

            fragment.setHelloView();
        }
    },
    FINISHED_RECOGNIZING {
        protected void process(IFragment fragment) {
            super.process(fragment);
            mLogger.debug("<{}>FINISHED_RECOGNIZING.process() enter.", Thread.currentThread().getId());

            fragment.setDoneView();
        }
    };

    final Logger mLogger = LoggerFactory.getLogger(SAgentRecognitionFragmentState.class.getSimpleName());

    /**
     * The callbacks a state may make into its fragment.
     */
    public interface IFragment {
        void setHelloView();
        void setSkipView();
        void setDoneView();
        void startRecognition();
        void setState(SAgentRecognitionFragmentState state);
    }

    /**
     * Does nothing; each constant calls it first.
     */
    protected void process(IFragment fragment) {

    }
}
