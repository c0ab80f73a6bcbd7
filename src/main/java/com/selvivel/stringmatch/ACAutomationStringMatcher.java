/*
 * Builds an Aho-Corasick automaton over lower-cased keywords: first a trie, then breadth-first
 * failure links, with each state carrying the lengths of every keyword ending there. findMatches
 * runs the text through it in one pass, collects every hit as start and end offsets in the
 * original text, then keeps the earliest, longest non-overlapping ones. Omitted characters are
 * left out of the walk, but offsets are mapped back so that a match spans them.
 */
package com.selvivel.stringmatch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * 基于Aho-Corasick自动机的关键字匹配，不区分大小写；同一位置取最长的关键字
 */
public class ACAutomationStringMatcher extends StringMatcher {

	private static final class State {
		final Map<Character, State> next = new HashMap<Character, State>();
		State fail;
		/**
		 * 在此状态结束的关键字长度（含经fail链可达的）
		 */
		final List<Integer> outputs = new ArrayList<Integer>();
	}

	private final State root = new State();

	/**
	 * Stored lower-cased, so a lower-cased text character can be looked up directly.
	 */
	private final Set<Character> omitChars;

	public ACAutomationStringMatcher(List<String> words, Set<Character> omitChars) {
		this.omitChars = new HashSet<Character>();
		for (Character c : omitChars) {
			this.omitChars.add(Character.toLowerCase(c));
		}
		for (String word : words) {
			if (word == null || word.isEmpty()) {
				continue;
			}
			State s = root;
			for (char c : word.toLowerCase().toCharArray()) {
				State n = s.next.get(c);
				if (n == null) {
					n = new State();
					s.next.put(c, n);
				}
				s = n;
			}
			// Outputs hold lengths rather than words; a duplicate keyword adds nothing.
			if (!s.outputs.contains(word.length())) {
				s.outputs.add(word.length());
			}
		}
		buildFailLinks();
	}

	private void buildFailLinks() {
		Queue<State> queue = new ArrayDeque<State>();
		// Depth-one states fail to the root; breadth-first order finishes each state's fail target
		// before that state's children are linked.
		for (State s : root.next.values()) {
			s.fail = root;
			queue.add(s);
		}
		while (!queue.isEmpty()) {
			State s = queue.poll();
			for (Map.Entry<Character, State> e : s.next.entrySet()) {
				State child = e.getValue();
				State f = s.fail;
				// Follows fail links until some state has the same edge; the root's fail is null,
				// which ends the walk.
				while (f != null && !f.next.containsKey(e.getKey())) {
					f = f.fail;
				}
				child.fail = f == null ? root : f.next.get(e.getKey());
				// Inheriting the fail state's outputs makes each state list every keyword that is
				// a suffix of its path: with "she" and "he", the "she" state holds 3 and 2.
				child.outputs.addAll(child.fail.outputs);
				queue.add(child);
			}
		}
	}

	@Override
	protected boolean isOmitChar(char c) {
		return omitChars.contains(Character.toLowerCase(c));
	}

	@Override
	protected List<int[]> findMatches(String text, boolean omit) {
		// positions[k]为参与匹配的第k个字符在原文中的位置
		int[] positions = new int[text.length()];
		int count = 0;
		List<int[]> all = new ArrayList<int[]>();
		State s = root;
		for (int i = 0; i < text.length(); i++) {
			char c = Character.toLowerCase(text.charAt(i));
			if (omit && omitChars.contains(c)) {
				continue;
			}
			// count counts only kept characters, so a keyword length steps back over kept
			// characters and positions maps that back to an index in text.
			positions[count++] = i;
			while (s != root && !s.next.containsKey(c)) {
				s = s.fail;
			}
			State n = s.next.get(c);
			s = n == null ? root : n;
			for (int length : s.outputs) {
				// With '*' omitted, the text "a*b" and the keyword "ab": positions is [0,2], at
				// i=2 count is 2, and length 2 gives {0,3}, spanning "a*b".
				all.add(new int[] { positions[count - length], i + 1 });
			}
		}
		Collections.sort(all, new Comparator<int[]>() {
			@Override
			public int compare(int[] a, int[] b) {
				// Orders by start ascending and, at the same start, longer first.
				return a[0] != b[0] ? a[0] - b[0] : b[1] - a[1];
			}
		});
		List<int[]> selected = new ArrayList<int[]>();
		int end = 0;
		for (int[] m : all) {
			// A greedy pass keeps a match only if it starts at or after the end of the last kept
			// one: [0,5) and [2,4) keep only [0,5).
			if (m[0] >= end) {
				selected.add(m);
				end = m[1];
			}
		}
		return selected;
	}
}
