/*
 * Carries one row of block state: offsets and weights as separator-joined strings with one entry
 * per part database, plus the step and the round robin cursor and current weight. The Int list
 * getters parse these strings into new lists, so changes to a list reach the entity only when the
 * joined string is set back.
 */
package com.selvivel.common.db;

import java.util.ArrayList;

/**
 * 分库Id分配信息
 */
public class LBPartDbIdGeneratorEntity
{
	private String partDbPrefix;
	private String idName;
	private String currentIdsOffset;
	private String weights;
	private int step;
	private int wRR_Cursor;
	private int wRR_CurrentWeight;
	/**
	 * Used both to split and to join; split reads it as a regex, where a semicolon has no special
	 * meaning.
	 */
	public final static String separator = ";";

	/**
	 * An empty or non-numeric entry makes parseInt throw NumberFormatException.
	 */
	public ArrayList<Integer> getCurrentIdsOffsetIntArr()
	{
		String[] currentIdStrs = currentIdsOffset.split(separator);
		ArrayList<Integer> currentIdsOffsetIntList = new ArrayList<Integer>();
		for (int i = 0; i < currentIdStrs.length; i++)
		{
			currentIdsOffsetIntList.add(Integer.parseInt(currentIdStrs[i]));
		}
		return currentIdsOffsetIntList;
	}

	public ArrayList<Integer> getWeightsIntArr()
	{
		String[] weightStrs = weights.split(separator);
		ArrayList<Integer> weightsIntList = new ArrayList<Integer>();
		for (int i = 0; i < weightStrs.length; i++)
		{
			weightsIntList.add(Integer.parseInt(weightStrs[i]));
		}
		return weightsIntList;
	}

	public int getStep()
	{
		return step;
	}

	public void setStep(int step)
	{
		this.step = step;
	}

	public String getCurrentIdsOffset()
	{
		return currentIdsOffset;
	}

	public void setCurrentIdsOffset(String currentIdsOffset)
	{
		this.currentIdsOffset = currentIdsOffset;
	}

	public String getWeights()
	{
		return weights;
	}

	public void setWeights(String weights)
	{
		this.weights = weights;
	}

	public int getWRR_Cursor()
	{
		return wRR_Cursor;
	}

	public void setWRR_Cursor(int wRR_Cursor)
	{
		this.wRR_Cursor = wRR_Cursor;
	}

	public String getIdName()
	{
		return idName;
	}

	public void setIdName(String idName)
	{
		this.idName = idName;
	}

	public int getWRR_CurrentWeight()
	{
		return wRR_CurrentWeight;
	}

	public void setWRR_CurrentWeight(int wRR_CurrentWeight)
	{
		this.wRR_CurrentWeight = wRR_CurrentWeight;
	}

	public String getPartDbPrefix()
	{
		return partDbPrefix;
	}

	public void setPartDbPrefix(String partDbPrefix)
	{
		this.partDbPrefix = partDbPrefix;
	}

}
