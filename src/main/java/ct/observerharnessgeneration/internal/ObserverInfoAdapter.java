/*
 * Turns generic observers into the ObserverInfo descriptions used by the harness generator, with
 * the reset function as init and the eval function as step.
 */
package ct.observerharnessgeneration.internal;

import ct.observer.Observer;
import ct.observerharness.ObserverInfo;

public class ObserverInfoAdapter {

	/**
	 * Immutable holder of the four function names; adapt always passes null for the pre-step and
	 * post-step names.
	 */
	private class ObserverInfoImpl implements ObserverInfo {

		private final String initFuncName;
		private final String preStepFuncName;
		private final String postStepFunName;
		private final String stepFuncName;
		
		public ObserverInfoImpl(String initFuncName, String preStepFuncName, String postStepFunName, String stepFuncName) {
			this.initFuncName=initFuncName;
			this.preStepFuncName=preStepFuncName;
			this.postStepFunName=postStepFunName;
			this.stepFuncName=stepFuncName;
		}
		
		@Override
		public String getInitFunctionName() {
			return initFuncName;
		}

		@Override
		public String getPreStepFunctionName() {
			return preStepFuncName;
		}

		@Override
		public String getPostStepFunctionName() {
			return postStepFunName;
		}

		@Override
		public String getStepFunctionName() {
			return stepFuncName;
		}
		
	}
	
	public ObserverInfo adapt(Observer obs) {
		return new ObserverInfoImpl(obs.getObserverResetFunction(), null, null, obs.getObserverEvalFunction());
	}
	
	
	
	
}
