/*
 * Lets a render strategy act at two points: when one pagelet tag closes, and when the enclosing
 * page tag closes. Each public entry resolves tag contexts to tree nodes under the given root. If
 * a context names a node the root lacks, it fails with JspTagException. Otherwise it hands each
 * node and its parameters to the matching abstract hook. At page end the hook runs once per
 * registered context, in the order dfsGetOrderedChildrenPagelets lists the nodes, not the order
 * the tags registered.
 */
package com.selvivel.bigpipe.tag;

import com.selvivel.bigpipe.model.PageletTreeNode;
import com.selvivel.bigpipe.tag.PageletTag.PageletTagContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;

abstract class BigpipeRender {
	
	public void renderOnPageletTagEnd(
			HttpServletRequest request,
			HttpServletResponse response, 
			PageletTagContext pageletTagContext,
			PageletTreeNode rootNode) throws JspTagException, IOException {
		ParamManager params = pageletTagContext.getParams();
		// Resolving first means an unknown treeNodeId aborts the tag before the subclass writes
		// anything.
		PageletTreeNode treeNode = getTreeNodeWithCheck(pageletTagContext, rootNode);
		renderOnPageletTagEnd(request, response, params, treeNode);
	}
	
	public void renderOnPageTagEnd(
			HttpServletRequest request, 
			HttpServletResponse response, 
			List<PageletTagContext> pageletTagContexts, 
			PageletTreeNode rootNode) throws JspTagException, IOException {
		
		// Keyed by tree node id, so if two contexts share an id the later one in the list wins and
		// that node is rendered only once.
		Map<Integer, PageletTagContext> id2tagContext = toMap(pageletTagContexts);
		// Example: contexts for ids 3 and 5 with a traversal of 5, 2, 3 give nodes 5 then 3; node
		// 2 has no context and is skipped.
		List<PageletTreeNode> orderedTreeNodes = getOrderedTreeNodesWithCheck(id2tagContext, rootNode);
		for (PageletTreeNode treeNode : orderedTreeNodes) {
			int treeNodeId = treeNode.getTreeNodeId();
			// The map still holds every context here because the ordering step removes entries
			// only from its own copy.
			PageletTagContext pageletTagContext = id2tagContext.get(treeNodeId);
			renderOnPageTagEnd(request, response, pageletTagContext.getParams(), treeNode);
		}
		
	}
	
	protected abstract void renderOnPageletTagEnd(
			HttpServletRequest request,
			HttpServletResponse response, 
			ParamManager params,
			PageletTreeNode treeNode) throws JspTagException, IOException;
	
	protected abstract void renderOnPageTagEnd(
			HttpServletRequest request,
			HttpServletResponse response, 
			ParamManager params,
			PageletTreeNode treeNode) throws JspTagException, IOException;
	
	private static PageletTreeNode getTreeNodeWithCheck(PageletTagContext pageletTagContext, PageletTreeNode rootNode) throws JspTagException {
		int treeNodeId = pageletTagContext.getTreeNodeId();
		PageletTreeNode treeNode = rootNode.getChildNode(treeNodeId);
		if (treeNode == null) {
			throw new JspTagException(String.format("Cannot find child(treeNodeId=%s) from root(treeNodeId=%s)", treeNodeId, rootNode.getTreeNodeId()));
		}
		return treeNode;
	}
	
	private Map<Integer, PageletTagContext> toMap(List<PageletTagContext> pageletTagContexts) {
		Map<Integer, PageletTagContext> id2tagContext = new HashMap<Integer, PageletTagContext>();
		for (PageletTagContext tagContext : pageletTagContexts) {
			id2tagContext.put(tagContext.getTreeNodeId(), tagContext);
		}
		return id2tagContext;				
	}
	
	private static List<PageletTreeNode> getOrderedTreeNodesWithCheck(Map<Integer, PageletTagContext> id2tagContext, PageletTreeNode rootNode) throws JspTagException {
		// Works on a copy so the removals below leave the caller's map intact for the lookups in
		// renderOnPageTagEnd.
		id2tagContext = new HashMap<Integer, PageletTagContext>(id2tagContext);
		List<PageletTreeNode> orderedTreeNodes = new ArrayList<PageletTreeNode>();
		List<PageletTreeNode> treeNodes = rootNode.dfsGetOrderedChildrenPagelets();
		for (PageletTreeNode treeNode : treeNodes) {
			int treeNodeId = treeNode.getTreeNodeId();
			PageletTagContext pageletTagContext = id2tagContext.get(treeNodeId);
			if (pageletTagContext != null) {
				orderedTreeNodes.add(treeNode);
				// Removing the id also keeps a node that the traversal lists twice from being
				// added twice.
				id2tagContext.remove(treeNodeId);
			}
		}
		// Anything left names a node absent from the tree; the exception reports whichever
		// leftover id the map yields first.
		if (!id2tagContext.isEmpty()) {
			for (PageletTagContext pageletTagContext : id2tagContext.values()) {
				throw new JspTagException(String.format("Cannot find child(treeNodeId=%s) from root(treeNodeId=%s)", pageletTagContext.getTreeNodeId(), rootNode.getTreeNodeId()));
			}
		}
		return orderedTreeNodes;
	}

}
