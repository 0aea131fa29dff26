/*
 * Names the four Venn diagram sizes, from one set to four.
 */
package model.identical;

public enum VennDiagramType {

    ONE_WAY,
    TWO_WAY,
    THREE_WAY,
    FOUR_WAY;
}
