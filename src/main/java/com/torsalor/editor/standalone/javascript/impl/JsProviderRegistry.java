/*
 * Builds and caches the array of rule handlers for JavaScript type flow, ordered so that the
 * dependencies each rule declares through getRequiredClasses are respected. createProviders
 * supplies a fixed list of rule objects. initializationOrder sorts one such list topologically and
 * records each rule's sorted position. buildProviders then places a second, freshly created list
 * into those positions, wrapping plain rules in ProxyRuleHandler. getInstances builds the array on
 * its first call and returns the same array afterwards.
 */
package com.torsalor.editor.standalone.javascript.impl;

import com.torsalor.editor.standalone.javascript.impl.flow.rules.ThisRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.TryRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.IncDecRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.VarDeclRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.WithRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.TypeofRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.FunctionRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ExprVoidRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.GetElemRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.AddRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.GetRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.NumberRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.BlockRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.LoopRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.LambdaRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ExprResultRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.GetPropertyRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.TypeOfNameRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ThisPropertyRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SetPropertyRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.LabeledBlockRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.InstanceofRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.TryCatchRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SetRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.BreakContinueRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.InRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.HookRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ArrayLiteralRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SetElementRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ArithmeticRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.NewRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ComparisonRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ReturnCutRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ForLoopRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.NullLiteralRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.BooleanLiteralRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ParserErrorCheckRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ReturnValueRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.PropertyAccessRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.NameReferenceRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.IfBlockRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.DeletePropertyRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SetThisPropertyRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.IfElseBlockRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ReferenceListRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.UnaryNumericRule;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SetPropOpHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.LogicalOpHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.NotHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.ObjectLitHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.CallHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.DotQueryHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SwitchHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.SetNameHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.StringHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.VoidHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.GetPropHandler;
import com.torsalor.editor.standalone.javascript.impl.flow.rules.RegExpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openide.util.TopologicalSortException;
import org.openide.util.Utilities;

/**
 * Central registry for JavaScript rules.
 */
public final class JsProviderRegistry {

    /**
     * Null until the first getInstances call; afterwards it holds the ordered handler array.
     */
    private static RuleHandler[] instances = null;

    /**
     * Calls createProviders again instead of reusing the list sorted in initializationOrder. The
     * position computed for index i in that list is applied to index i of this one, which only
     * lines up because createProviders always returns the same classes in the same order.
     */
    private static RuleHandler[] buildProviders() {
        int[] inits = initializationOrder();
        RuleBase[] ps = createProviders();
        RuleHandler[] res = new RuleHandler[ps.length];
        for (int i = 0; i < ps.length; i++) {
            // j is where provider i belongs in dependency order, and writing to res[j] rather than
            // res[i] reorders the array. For example, if provider 0 sorts third, res[2] receives
            // it.
            int j = inits[i];
            RuleHandler p;
            // Rules that already implement RuleHandler are used directly; every other RuleBase is
            // cast to Rule and wrapped.
            if (ps[i] instanceof RuleHandler) {
                p = (RuleHandler) ps[i];
            } else {
                p = new ProxyRuleHandler((Rule) ps[i]);
            }
            res[j] = p;
        }
        return res;
    }

    /**
     * Returns, for each index of the createProviders list, that provider's position in a
     * topological order built from class-level dependencies.
     */
    private static int[] initializationOrder() {
        RuleBase[] providers = createProviders();
        int[] res = new int[providers.length];
        try {
            Collection<RuleBase> ps = Arrays.asList(providers);
            Map<RuleBase, Collection<RuleBase>> depends = new HashMap<RuleBase, Collection<RuleBase>>();

            // map of classes to instances
            Map<Class, RuleBase> preds = new HashMap<Class, RuleBase>();
            for (RuleBase p : providers) {
                preds.put(p.getClass(), p);
            }

            // Providers with no required classes get no entry in depends and so have no edges.
            for (RuleBase p : providers) {
                for (Class provided : p.getRequiredClasses()) {
                    Collection<RuleBase> curr_deps = depends.get(p);
                    if (curr_deps == null) {
                        curr_deps = new ArrayList<RuleBase>();
                        depends.put(p, curr_deps);
                    }
                    // Each required class is resolved to the instance from this same list, giving
                    // an edge between instances that the sort can use.
                    curr_deps.add(preds.get(provided));
                }
            }

            // The edges in depends fix the relative order of each provider and the instances it
            // requires. If they form a cycle, the sort throws TopologicalSortException.
            List<RuleBase> sorted = Utilities.topologicalSort(ps, depends);

            for (int i = 0; i < providers.length; i++) {
                // sorted holds these same instances, so each lookup finds the provider's own
                // position.
                res[i] = sorted.indexOf(providers[i]);
            }
        } catch (TopologicalSortException e) {
            // no topological order could be established; the array stays zero-filled
        }
        return res;
    }

    /**
     * Builds the array on the first call and returns the same array on every later call. The first
     * call creates every rule twice, once for ordering and once for use.
     */
    public static RuleHandler[] getInstances() {
        if (instances != null) {
            return instances;
        }
        instances = buildProviders();
        return instances;
    }

    /**
     * Each call returns new instances in this fixed order. Both initializationOrder and
     * buildProviders rely on that order being identical between calls, so the list must not vary
     * from call to call.
     */
    private static RuleBase[] createProviders() {
        return new RuleBase[]{
                    new FunctionRule(),
                    new LambdaRule(),
                    new GetPropertyRule(),
                    new SetThisPropertyRule(),
                    new CallHandler(),
                    new HookRule(),
                    new ForLoopRule(),
                    new ComparisonRule(),
                    new NameReferenceRule(),
                    new ReturnValueRule(),
                    new ReturnCutRule(),
                    new IncDecRule(),
                    new SetNameHandler(),
                    new AddRule(),
                    new ArithmeticRule(),
                    new UnaryNumericRule(),
                    new IfElseBlockRule(),
                    new LabeledBlockRule(),
                    new TryRule(),
                    new TryCatchRule(),
                    new NumberRule(),
                    new StringHandler(),
                    new VarDeclRule(),
                    new ExprVoidRule(),
                    new ExprResultRule(),
                    new NewRule(),
                    new BooleanLiteralRule(),
                    new BlockRule(),
                    new NullLiteralRule(),
                    new ObjectLitHandler(),
                    new ThisPropertyRule(),
                    new DotQueryHandler(),
                    new ReferenceListRule(),
                    new LoopRule(),
                    new SetElementRule(),
                    new GetElemRule(),
                    new GetPropHandler(),
                    new PropertyAccessRule(),
                    new GetRule(),
                    new SetRule(),
                    new SetPropertyRule(),
                    new IfBlockRule(),
                    new LogicalOpHandler(),
                    new NotHandler(),
                    new BreakContinueRule(),
                    new SwitchHandler(),
                    new InRule(),
                    new TypeOfNameRule(),
                    new TypeofRule(),
                    new InstanceofRule(),
                    new VoidHandler(),
                    new WithRule(),
                    new DeletePropertyRule(),
                    new ThisRule(),
                    new ArrayLiteralRule(),
                    new RegExpHandler(),
                    new SetPropOpHandler(),
                    new ParserErrorCheckRule()
                };
    }
}
