/*
 * For each cluster builder in the list, in list order, builds an NrdbOutput from that builder's
 * threshold, its representatives and the shared output directory, then calls invoke() on it. All
 * the work runs in the loop in compute, with nothing forked from this action.
 */
package model.similarity.out;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.RecursiveAction;

import model.common.out.NrdbOutput;
import model.similarity.ClusterBuilder;

public class ClusterRepresentativesOutput extends RecursiveAction {

	protected LinkedList<ClusterBuilder> clusterBuilderList;
	protected File outputDir;

	/**
	 * 
	 * @param clusterBuilderList
	 * @param outputDir
	 */
	public ClusterRepresentativesOutput(LinkedList<ClusterBuilder> clusterBuilderList, File outputDir) {
		this.clusterBuilderList = clusterBuilderList;
		this.outputDir = outputDir;
	}

	@Override
	protected void compute() {
		Iterator<ClusterBuilder> it = clusterBuilderList.iterator();
		while (it.hasNext()) {
			ClusterBuilder clusterBuilder = it.next();
			NrdbOutput nrdb = new NrdbOutput(clusterBuilder.getThreshold(), this.outputDir, clusterBuilder.getRepresentatives());
			nrdb.invoke();
		}
	}

}//end ClusterRepresentativesOutput
