package com.prirenix.interviewguide.Models;

/**
 * Element type of the list type the home tabs build with TypeToken; it has no members.
 */
public class GenericTestItem {
}
