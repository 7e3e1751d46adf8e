/*
 * Turns an input spec into a formal specification with generated observers. Each requirement gets
 * a main observer built with that requirement's tolerance and the optional boundary coverage
 * settings. Each of its assumptions gets an observer, cached by assumption name and tolerance.
 * After the additional observers are stored, a goal reached depth observer is derived from the
 * commitment goals, the violation goals of the assumption and additional observers, and the set of
 * used observers. Progress goes to the monitor after each requirement and again at the end.
 */
package ct.observerharnessgeneration.internal;

import ct.core.DetailedMonitor;
import ct.observer.Goal;
import ct.observer.GoalReachedDepthObserver;
import ct.observer.Observer;
import ct.observer.ObserverService;
import ct.observerharnessgeneration.Spec;
import ct.observerharnessgeneration.internal.model.FormalRequirementImpl;
import ct.observerharnessgeneration.internal.model.FormalSpecification;
import ct.observerharnessgeneration.internal.model.FormalSpecificationImpl;
import ct.universal.pattern.BoundaryCoverageSettings;
import ct.universal.pattern.Scope;
import ct.universal.pattern.observergeneration.UpObserver;
import ct.universal.pattern.observergeneration.UpObserverGenerationSettings;
import ct.universal.pattern.observergeneration.UpObserverGenerator;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class SpecObserverService {
	private ObserverService observerService;
	private UpObserverGenerator observerCreator;

	/**
	 * Uses the shared observer service and generator instances.
	 */
	public SpecObserverService() {
		this(ObserverService.getInstance(), UpObserverGenerator.getInstance());
	}

	public SpecObserverService(ObserverService observerService, UpObserverGenerator observerCreator) {
		this.observerService = observerService;
		this.observerCreator = observerCreator;
	}

	/**
	 * Returns the adapted spec, whose requirements now carry their observers. A requirement
	 * missing from toleranceInStepsPerFR gets a null tolerance, which reaches the generator as no
	 * tolerance string. A null boundaryCoverageSettings turns boundary coverage off.
	 */
	public FormalSpecification generateFormalSpecification(Spec inputSpec, Scope scope,
			UpObserverGenerator.RequirementCoverageTarget reqCovTarget, UpObserverGenerator.RequirementCoverageMetric reqCovMetric,
			Map<String, Integer> toleranceInStepsPerFR, Collection<Observer> additionalObservers,
			BoundaryCoverageSettings boundaryCoverageSettings, DetailedMonitor monitor, boolean useC99Mode) {

		FormalSpecificationImpl spec = new FormalSpecAdapter().adapt(inputSpec, scope);

		Map<String, UpObserver> assumptionForToleranceObservers = new HashMap<>();
		// generate main observer
		for (FormalSpecification.FormalRequirement freq : spec.formalRequirements()) {
			monitor.setTaskDescriptionPrefix(freq.name());

			Integer tolerance = toleranceInStepsPerFR.get(freq.name());

			// Boundary coverage settings go only to main observers; assumption observers always
			// get none.
			UpObserver obs = generateUPObserver(freq, scope, reqCovTarget, reqCovMetric, tolerance, 
					Optional.ofNullable(boundaryCoverageSettings), useC99Mode);
			((FormalRequirementImpl) freq).setUPObserver(obs);

			// generate assumption observers
			for (FormalSpecification.Assumption ass : freq.assumptions()) {
				// lookup observer in cache
				UpObserver assObs = assumptionForToleranceObservers.get(ass.name() + tolerance);
				if (assObs == null) {
					assObs = generateUPObserver(ass, scope, reqCovTarget, reqCovMetric, tolerance, Optional.empty(), useC99Mode);
					assumptionForToleranceObservers.put(ass.name() + tolerance, assObs);
				}

				((FormalRequirementImpl) freq).addAssumptionObserver(ass, assObs);
			}
			// Each requirement adds 10 to the completed amount, and the goal reached depth
			// observer adds a final 10.
			monitor.addCompletedAmount(10.0);
		}

		// Set before the goal reached depth observer is derived from the spec.
		spec.setAdditionalObservers(additionalObservers);

		monitor.setTaskDescriptionPrefix("Goal reached depth observer");
		// generate goal depth observer
		generateGoalReachedDepthObserver(spec, scope);

		monitor.addCompletedAmount(10.0);
		monitor.setFinished();
		return spec;
	}

	/**
	 * Each main observer adds all its goals plus its violation goal. Each assumption observer adds
	 * only its violation goal, once, tracked through usedObservers. Additional assumption
	 * observers add their violation goals, and the derived observer is stored on the spec.
	 */
	private void generateGoalReachedDepthObserver(FormalSpecificationImpl spec, Scope scope) {
		// build commitment goals and assumption goals
		Set<Observer> usedObservers = new HashSet<>();
		Set<Goal> goals = new HashSet<>();

		for (FormalSpecification.FormalRequirement freq : spec.formalRequirements()) {
			UpObserver obs = freq.upObserver();
			usedObservers.add(obs);

			Collection<? extends Goal> freqGoals = getGoals(obs, true);
			goals.addAll(freqGoals);

			for (UpObserver assObs : freq.assumptionObservers()) {
				if (!usedObservers.contains(assObs)) {
					usedObservers.add(assObs);

					Collection<? extends Goal> assGoals = getGoals(assObs, false);
					goals.addAll(assGoals);
				}
			}
		}

		// add additional assumptions
		for(Observer observer: spec.additionalAssumptionObservers()) {
			goals.add(observer.getObserverViolationGoal());
		}
		
		GoalReachedDepthObserver goalReachedDepthObserver = observerService
				.deriveGoalReachedDepthObserver(new HashSet<>(), goals, Collections.emptySet(), usedObservers);
		spec.setGoalReachedDepthObserver(goalReachedDepthObserver);
	}

	/**
	 * An observer that is not an UpObserver yields an empty set.
	 */
	private Collection<? extends Goal> getGoals(Observer obs, boolean isCommitment) {
		Set<Goal> goals = new HashSet<>();
		if (obs instanceof UpObserver) {
			UpObserver upObserver = (UpObserver) obs;
			if (isCommitment) {
				goals.addAll(upObserver.getAllGoals());
				goals.add(upObserver.getObserverViolationGoal());
			} else {
				goals.add(upObserver.getObserverViolationGoal());
			}
		}
		return goals;
	}

	/**
	 * Fills the generation settings: expression value variables on, raw value variables off,
	 * fulfilling coverage type, restart on failure, overflow checks unless the artifact accepts
	 * overflow, and the tolerance as text.
	 */
	private UpObserver generateUPObserver(FormalSpecification.SpecificationArtifact artifact, Scope scope,
			UpObserverGenerator.RequirementCoverageTarget reqCovTarget, UpObserverGenerator.RequirementCoverageMetric reqCovMetric, Integer tolerance,
			 Optional<BoundaryCoverageSettings> boundaryCoverageSettings, boolean useC99Mode) {

		// generate settings for obs service
		UpObserverGenerationSettings settings = UpObserverGenerationSettings.createUPObserverGenerationSettings();
		String toleranceString = tolerance == null ? null : tolerance.toString();

		settings.setScope(scope).
		createExpressionRawValueVariables(false).
		createExpressionValueVariables(true).
		requirementCoverageMetric(reqCovMetric).
		requirementCoverageTarget(reqCovTarget).
		requirementCoverageType(UpObserverGenerator.RequirementCoverageType.FULFILLING).
		restartOnFailure(true).
		checkOverflow(!artifact.acceptOverflow()).
		toleranceInSteps(toleranceString);

		if (boundaryCoverageSettings.isPresent()) {
			BoundaryCoverageSettings bcSettings = boundaryCoverageSettings.get();
			settings.setCheckBoundaryCoverage(bcSettings.checkBoundaryCoverage)
			.setRelativeEpsilon(bcSettings.getRelativeEpsilon())
			.setMinimumEpsilon(bcSettings.getMinimumEpsilon());
		}

		// The observer name comes from a hash of the artifact name, not from the name itself.
		settings.setObserverName(normalizePatternName(artifact.name()));
		// The result of setPattern is kept as the settings passed to the generator.
		settings = settings.setPattern(artifact.pattern());

		// call obs service
		return observerCreator.generate(settings, useC99Mode);
	}

	/**
	 * Builds Obs_ followed by the name's hashCode with any minus sign removed; for example, a hash
	 * of -42 gives Obs_-42 and then Obs_42.
	 */
	public static String normalizePatternName(String patternName) {
		String normalized = "Obs_" + patternName.hashCode();
		normalized = normalized.replace("-", "");
		return normalized;
	}

}
