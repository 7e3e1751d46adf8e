/*
 * Builds a native simulation library that evaluates the observers of a formal specification. The
 * observers are adapted to harness descriptions, and the scope signals plus observer overflow
 * variables become interface variables sorted by global name; from these an observer harness C
 * file is generated in the working directory. A harness code base gets the observers' code bases
 * and a small generated helper library as dependencies, is compiled to object files together with
 * the harness file, and is described by a one-scope model info provider. The native executor built
 * from that scope yields the library, which is wrapped in a harness scope listing its inputs,
 * outputs and step function.
 */
package ct.observerharnessgeneration.internal;

import adt.interfaces.Harness;

import com.google.common.collect.Lists;

import ct.codebase.CodeBase;
import ct.codebase.CodeBaseFactory;
import ct.core.NullProgressMonitorImpl;
import ct.nativeaccess.ManagedTempDirectory;
import ct.nativeaccess.ResourceService;
import ct.nativeaccess.ResourceServiceFactory;
import ct.observer.CCodeBuiltinDataType;
import ct.observer.Variable;
import ct.observerharness.InterfaceVariable;
import ct.observerharness.ObserverHarnessGenerator;
import ct.observerharness.ObserverInfo;
import ct.observerharnessgeneration.internal.model.FormalSpecification;
import ct.simulation.sil.compiler.CompilationFailedException;
import ct.simulation.sil.compiler.CtCompiler;
import ct.simulation.sil.core.NativeSILExecutorBuilder;
import ct.simulation.sil.core.NativeSILModelInfoProvider;
import ct.simulation.sil.core.NativeSILScope;
import ct.simulation.sil.core.NativeSILSimulationExecutor;
import ct.simulation.sil.core.NativeSILVariable;
import ct.universal.pattern.Scope;
import ct.universal.pattern.observergeneration.UpObserver;
import ct.values.Type;
import ct.values.types.TypeFixedPoint;
import ct.values.types.TypeInteger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class ObserverHarnessApp {

	/**
	 * Taken from factory singletons when the object is built; the resource service supplies the
	 * helper's temp directory and is handed to the executor builder.
	 */
	private ResourceService resourceService = ResourceServiceFactory.getInstance();

	private CodeBaseFactory codeBaseFactory = CodeBaseFactory.getInstance();

	/**
	 * Used to compile the code bases and the harness file, and passed on to the native executor
	 * builder.
	 */
	private CtCompiler compilerService;

	/**
	 * The helper files are written to disk under the bare file names and imported into the helper
	 * code base under these prefixed relative paths.
	 */
	private static final String HELPER_PREFIX = "observerDriverHelper";
	private static final String HELPER_FILE_H = "observerHelper.h";
	private static final String HELPER_FILE_C = "observerHelper.c";
	private static final String HELPER_PATH_H = HELPER_PREFIX + "/" + HELPER_FILE_H;
	private static final String HELPER_PATH_C = HELPER_PREFIX + "/" + HELPER_FILE_C;

	public ObserverHarnessApp(CtCompiler compilerService) {
		this.compilerService = compilerService;
	}

	/**
	 * The working directory receives the generated harness file and the numbered per-code-base
	 * code and object folders, and serves as the executor's cache and working directory. IO and
	 * compilation failures propagate to the caller.
	 */
	public Harness.HarnessScope generateObserverHarnessDLL(File workingDir, FormalSpecification spec) throws IOException {

		// collect interface variables

		Set<InterfaceVariable> upInterfaceVars = new HashSet<>();

		// translate observers to harness template type

		List<ObserverInfo> observerInfos = new ArrayList<>();
		// Maps each observer's reset function to init and its eval function to step, with no pre-
		// or post-step function.
		ObserverInfoAdapter obsInfoAdapter = new ObserverInfoAdapter();

		// main observers
		observerInfos.addAll(getObservers(spec).stream().map(obsInfoAdapter::adapt).collect(Collectors.toList()));
		// additional assumption observers
		observerInfos.addAll(spec.additionalAssumptionObservers().stream().map(obsInfoAdapter::adapt).collect(Collectors.toList()));
		// goal reached depth observer:
		observerInfos.add(obsInfoAdapter.adapt(spec.goalReachedDepthObserver()));

		// add interface variables
		InterfaceVariableAdapter ifVarAdapter = new InterfaceVariableAdapter();
		// Every scope signal becomes an interface variable; the set drops duplicates before the
		// overflow variables of observers that have one are merged in.
		for(Scope.Signal signal: spec.scope().signals()) {
			upInterfaceVars.add(ifVarAdapter.adapt(signal));
		}
		// add artificial observer overflow variables
		List<InterfaceVariable> overflowVariables = getObservers(spec).stream()
				.map(o -> o.getOverflowVariable())
				.filter(var -> var != null)
				.map(ifVarAdapter::adapt)
				.collect(Collectors.toList());
		upInterfaceVars.addAll(overflowVariables);

		// sort to get fixed code base (independent from sequence/time)
		List<InterfaceVariable> sortedVars =
				upInterfaceVars.stream()
						.sorted((a,b) -> a.getGlobalName().compareTo(b.getGlobalName()))
						.collect(Collectors.toList());

		File harnessCode = new File(workingDir, "observer_harness.c");

		ObserverHarnessGenerator harnessGenerator = new ObserverHarnessGenerator();
		// Observer infos arrive in this order: main and assumption observers, then additional
		// assumption observers, then the goal reached depth observer last.
		harnessGenerator.generateObserverHarness(harnessCode, sortedVars, observerInfos);

		// This code base gets no files of its own here; the observer code bases and the helper
		// library are attached to it as dependencies.
		CodeBase harnessCodeBase = codeBaseFactory.createCodeBase();

		addSpecCodeBases(spec, harnessCodeBase);

		addHelperLibrary(harnessCodeBase);

		List<CodeBase> codeBases = Arrays.asList(harnessCodeBase);

		// compile code bases to object files

		List<File> objectFiles = compileCodeBasesToObjects(compilerService, codeBases, workingDir);

		// compile harness to object files

		List<File> harnessObjects = compilerService.compileToObjects(Lists.newArrayList(harnessCode), workingDir, null, null, null);
		// Harness objects follow the code-base objects in the list given to the info provider.
		objectFiles.addAll(harnessObjects);

		// provide scope information

		NativeSILModelInfoProvider modelInfoProvider = getInfoProvider(spec, objectFiles);

		// The provider built by getInfoProvider holds exactly one scope, so index 0 is that scope.
		NativeSILScope targetScope = modelInfoProvider.getScopes().get(0);

		// create native simulation DLL

		NativeSILSimulationExecutor exec = createNativeeSilSimulationExecutor(workingDir, modelInfoProvider, targetScope);

		// return harness scope

		return makeHarnessScope(exec.getSimulationDLL(), modelInfoProvider);
	}


	/**
	 * Uses the working directory both as cache and as working directory; protected so that a
	 * subclass can replace how the executor is built.
	 */
	protected NativeSILSimulationExecutor createNativeeSilSimulationExecutor(File workingDir,
			NativeSILModelInfoProvider modelInfoProvider, NativeSILScope targetScope) {

		return new NativeSILExecutorBuilder(targetScope)
				.useCacheDirectory(workingDir)
				.useWorkingDirectory(workingDir)
				.useCompilerService(compilerService)
				.useResourceService(resourceService)
				.useNativeSILModelInfoProvider(modelInfoProvider)
				.build(new NullProgressMonitorImpl());
	}


	/**
	 * Adds a helper library to the newly created {@linkplain CodeBase}
	 *
	 * @param harnessCodeBase
	 * 			Newly created {@linkplain CodeBase}
	 */
	private void addHelperLibrary(CodeBase harnessCodeBase) {

		//Create a new CodeBase for the helper functions
		CodeBase obsHelperCodeBase = codeBaseFactory.createCodeBase();
		//Create a managed temporary directory for the helper library files
		ManagedTempDirectory md = resourceService.createManagedTempDirectory();

		// Both helper files are placed in the managed temp directory, which is removed again if
		// writing fails.
		File newObserverHelperFileH = new File(md.getPath(), HELPER_FILE_H);
		File newObserverHelperFileC = new File(md.getPath(), HELPER_FILE_C);

		//Write the helper files
		try (BufferedWriter bwH  = new BufferedWriter (new FileWriter(newObserverHelperFileH, true)); BufferedWriter bwC  = new BufferedWriter (new FileWriter(newObserverHelperFileC, true))){

			// The header declares, inside an include guard, three functions that return positive
			// infinity, negative infinity and NaN as doubles.
			bwH.write ("/*******************************************************************************\n");
			bwH.write (" * Acme observer utilities library.\n");
			bwH.write (" *  (C) Copyright 2021 by\n");
			bwH.write (" *  Acme Tools Inc.\n");
			bwH.write ("******************************************************************************/\n");
			bwH.write ("\n");
			bwH.write ("#ifndef _BTC_OBS_UTILS_H\n");
			bwH.write ("#define _BTC_OBS_UTILS_H\n");
			bwH.write ("\n");
			bwH.write ("double _btc_obs_posinf();\n");
			bwH.write ("double _btc_obs_neginf();\n");
			bwH.write ("double _btc_obs_nan();\n");
			bwH.write ("#endif\n");
			bwH.write ("\n");
			// Closed before the import so that the buffered text is on disk when the code base
			// reads the file; the later close by try-with-resources adds nothing.
			bwH.close();

			// import header file in code base
			obsHelperCodeBase.importCodeBaseFile(newObserverHelperFileH, HELPER_PATH_H, false);



			bwC.write("/*******************************************************************************\n");
			bwC.write(" *  Acme observer utilities library.\n");
			bwC.write(" *  (C) Copyright 2021 by\n");
			bwC.write(" *  Acme Tools Inc.\n");
			bwC.write("******************************************************************************/\n");
			bwC.write("\n");
			// The bare header name resolves because both files share one directory, both on disk
			// and under the helper prefix.
			bwC.write("#include \"observerHelper.h\"\n");
			bwC.write("\n");
			// x - x is zero for any finite x, so under IEEE 754 arithmetic this gives +infinity
			// for 1.0, -infinity for -1.0 and NaN for 0.0 (0/0).
			bwC.write("static double _inf_nan_gen(double x) {\n");
			bwC.write("   return x/(x - x);\n");
			bwC.write("}\n");
			bwC.write("double _btc_obs_posinf() {\n");
			bwC.write("   return _inf_nan_gen(1.0);\n");
			bwC.write("}\n");
			bwC.write("double _btc_obs_neginf() {\n");
			bwC.write("   return _inf_nan_gen(-1.0);\n");
			bwC.write("}\n");
			bwC.write("double _btc_obs_nan() {\n");
			bwC.write("   return _inf_nan_gen(0.0);\n");
			bwC.write("}\n");
			bwC.write ("\n");
			bwC.close();

			// import implementation file in code base
			obsHelperCodeBase.importCodeBaseFile(newObserverHelperFileC, HELPER_PATH_C, true);

		} catch (IOException e) {
			// Clean up the temporary directory
			md.cleanup();
			// The temp directory is removed first, then the failure is rethrown unchecked, so the
			// method declares no IOException.
			throw new RuntimeException(e);
		} 

		//Add the helper codebase as a dependecy to the harness CodeBase
		harnessCodeBase.addCodeBaseDependency(obsHelperCodeBase);
	}


	/**
	 * Wraps the library with the single scope's step function name, its id as a string, and its
	 * inputs and outputs converted by toVariable in provider order.
	 */
	private Harness.HarnessScope makeHarnessScope(File simulationDLL, NativeSILModelInfoProvider modelInfoProvider) {
		NativeSILScope scope = modelInfoProvider.getScopes().get(0);

		String stepFunctionName = scope.getStepFunction();
		String scopeId = "" + scope.getId();

		List<Harness.Variable> inputs = scope.getInputs()
				.stream().map(this::toVariable).collect(Collectors.toList());

		List<Harness.Variable> outputs = scope.getOutputs()
				.stream().map(this::toVariable).collect(Collectors.toList());

		return new Harness.HarnessScope(simulationDLL, inputs, outputs, stepFunctionName, scopeId);
	}

	/**
	 * A fixed-point type is reported as the C type of its base integer type, with its LSB and
	 * offset as decimal strings; for any other type both stay null.
	 */
	private Harness.Variable toVariable(NativeSILVariable silVar) {
		String variableIdentifier = silVar.getName();
		Type type = silVar.getType();
		String lsb = null;
		String offset = null;
		if(type.isFixedPoint()) {
			lsb = ""+ ((TypeFixedPoint)type).getScalingLSB();
			offset = "" + ((TypeFixedPoint)type).getScalingOffset();
			type = ((TypeFixedPoint)type).getBaseType();
		}
		String variableType = CCodeBuiltinDataType.getCTypeForType(type).toString();
		String id = silVar.getAccessFunctionID();

		return new Harness.Variable(variableIdentifier, variableType, id, lsb, offset);
	}

	/**
	 * Makes each observer's code base a dependency of the harness code base, in the same three
	 * groups as the observer infos.
	 */
	private void addSpecCodeBases(FormalSpecification spec, CodeBase harnessCodeBase) {

		List<CodeBase> codeBases = new ArrayList<>();
		// main observers
		codeBases.addAll(getObservers(spec).stream().map(upObs -> upObs.getCodeBase()).
				collect(Collectors.toList()));

		// additional assumption observers
		codeBases.addAll(spec.additionalAssumptionObservers().stream().map(o -> o.getCodeBase()).
				collect(Collectors.toList()));

		// goal reached depth observer:
		codeBases.add(spec.goalReachedDepthObserver().getCodeBase());

		codeBases.forEach(cb -> harnessCodeBase.addCodeBaseDependency(cb));
	}


	/**
	 * Compiles each code base in its own numbered folder under workDir (cb1, cb2 and so on), with
	 * code holding the exported sources and obj holding the objects. Include paths are relative to
	 * the export folder, so they are made absolute by prefixing it. The first compilation failure
	 * stops the loop and propagates.
	 */
	private List<File> compileCodeBasesToObjects(CtCompiler compilerService, List<CodeBase> codeBases, File workDir)
			throws CompilationFailedException {

		List<File> objects = new ArrayList<>();
		int cnt = 0;
		for(CodeBase cb: codeBases) {
			cnt++;
			File cbWorkDir = new File(workDir, "cb" + cnt);
			File codeDir = new File(cbWorkDir, "code");
			File objDir = new File(cbWorkDir, "obj");
			// Only the object folder is created here; the code folder is left to
			// exportCodeBaseFiles.
			objDir.mkdirs();
			cb.exportCodeBaseFiles(codeDir);
			
			Map<String, Boolean> tus = cb.getAllTranslationUnits();

			// Only the translation unit names are used; the Boolean values of the map are not read
			// here.
			List<File> tuFiles = tus.keySet().stream()
					.map(tu -> new File(codeDir, tu))
					.collect(Collectors.toList());

			List<String> relIncludeDirs = cb.getAllIncludePaths();
			List<String> absIncludeDirs = relIncludeDirs .stream()
					.map(rel -> codeDir.getAbsolutePath() + "/" + rel)
					.collect(Collectors.toList());

			Map<String,String> defines = cb.getAllPreprocessorDefines();

			objects.addAll(compilerService.compileToObjects(tuFiles, objDir, absIncludeDirs, defines, new NullProgressMonitorImpl()));

		}

		return objects;
	}

	/**
	 * Describes the compiled harness as one scope with no parameters. Its inputs are the spec's
	 * scope signals with their fixed-point scaling. Its outputs are, in order, the goal variables
	 * of the main and assumption observers, the goal reached depth IOs and any overflow variables.
	 */
	private NativeSILModelInfoProvider getInfoProvider(FormalSpecification spec, List<File> objectFiles) {

		List<NativeSILVariable> inputs = spec.scope().signals().stream().map(sig -> adapt(sig)).collect(Collectors.toList());
		List<NativeSILVariable> params = new ArrayList<>();

		List<NativeSILVariable> outputs = new ArrayList<>();
		// The iteration order of the observer set decides the order of the goal outputs.
		List<NativeSILVariable> observerGoalsSignals = getObservers(spec).stream().
				flatMap(up -> up.getAllGoals().stream())
				.map(goal -> adapt(goal.getVariable()))
				.collect(Collectors.toList());
		outputs.addAll(observerGoalsSignals);

		List<NativeSILVariable> goalReachedDepthSignals = spec.goalReachedDepthObserver().getGoalIos().stream()
				.map(io -> adapt(io))
				.collect(Collectors.toList());
		outputs.addAll(goalReachedDepthSignals);

		for(UpObserver observer: getObservers(spec)) {
			Variable var = observer.getOverflowVariable();
			if(var != null) {
				NativeSILVariable nsilVar = new NativeSILVariable(
						var.identifier(), var.type().valueType(), var.identifier(), false);
				outputs.add(nsilVar);
			}			
		}

		NativeSILScope scope = new NativeSILScope("btc_observer_eval_step_fct", 1L, inputs, params, outputs);
		return new NativeSILModelInfoProvider(Lists.newArrayList(scope), objectFiles, new ArrayList<>(), new HashMap<>());
	}

	/**
	 * Collects each requirement's main observer and its assumption observers into a set, so an
	 * observer shared by several requirements appears once; iteration follows HashSet order, not
	 * requirement order.
	 */
	private Collection<UpObserver> getObservers(FormalSpecification spec) {
		Set<UpObserver> observers = new HashSet<>();
		for(FormalSpecification.FormalRequirement freq: spec.formalRequirements()) {
			observers.add(freq.upObserver());
			observers.addAll(freq.assumptionObservers());
		}
		return observers;
	}

	private NativeSILVariable adapt(Variable variable) {
		return new NativeSILVariable(variable.identifier(), variable.type().valueType(), variable.identifier(), false);
	}

	private NativeSILVariable adapt(Scope.Signal signal) {
		return new NativeSILVariable(signal.identifier(), adapt(signal.type(), signal.lsb(), signal.offset()), signal.identifier(), false);
	}

	/**
	 * Scaling applies only when both lsb and offset are given; if either is null the plain value
	 * type is returned. A boolean base becomes a one-bit unsigned bitfield and an integer base is
	 * used as is; for any other base, such as a float, IllegalStateException is thrown.
	 */
	private Type adapt(Scope.Datatype type, Double lsb, Double offset) {
		Type valueType = getValueType(type);

		if(lsb != null && offset != null) {
			// fxp
			TypeInteger typeInt = null;
			if(valueType.isBoolean()) {
				typeInt = (TypeInteger) Type.createBitfieldType(1, false);

			} else if(valueType.isInteger()) {
				typeInt = (TypeInteger) valueType;
			} else {
				throw new IllegalStateException("Cannot create fixed point type on non int base type!");
			}

			return Type.createFixedPointType(lsb, offset, typeInt);

		} else {
			return valueType;
		}
	}

	/**
	 * Picks the smallest standard type that holds the bit count: floats of up to 32 bits map to
	 * Float32 and wider ones to Float64, while integers round up to 8, 16, 32 or 64 bits. For
	 * example, a signed 12-bit type gives Int16 and an unsigned 40-bit type gives UInt64; booleans
	 * take the unsigned branch, so up to 8 bits gives UInt8.
	 */
	private Type getValueType(Scope.Datatype type) {
		if(type.isFloat()) {
			if(type.bits() <= 32) {
				return Type.getTypeFloat32();
			} else {
				return Type.getTypeFloat64();
			}
		} else if(type.isSigned()) {
			if(type.bits() <= 8) {
				return Type.getTypeInt8();

			} else if(type.bits() <= 16) {
				return Type.getTypeInt16();

			} else if(type.bits() <= 32) {
				return Type.getTypeInt32();
			} else {
				return Type.getTypeInt64();
			}
		} else {
			// UInt or Bool
			if(type.bits() <= 8) {
				return Type.getTypeUInt8();

			} else if(type.bits() <= 16) {
				return Type.getTypeUInt16();

			} else if(type.bits() <= 32) {
				return Type.getTypeUInt32();
			} else {
				return Type.getTypeUInt64();
			}
		}
	}

}
