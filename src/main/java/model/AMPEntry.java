package model;

import java.util.ArrayList;
import java.util.Objects;

import org.biojava.nbio.core.sequence.ProteinSequence;

/**
 * This class represents AMP entries those with an amino acid
 * sequence
 */
public class AMPEntry {
   private ProteinSequence proteinSequence;
   private String sequence;
   private String ownerDb;
   private String header;
   private ArrayList<String> commonDbs;
   
   
   
   /**
    * 
    * @param proteinSequence - it was used BioJava to obtain a parsed content, 
    * including accession and organism information from a FASTA header
    */
   public AMPEntry(ProteinSequence proteinSequence){
      this.proteinSequence = proteinSequence;
      // The header is copied once here, so later header changes on the sequence are not seen by
      // getHeader.
      this.header = proteinSequence.getOriginalHeader();
      this.sequence = null;
      this.commonDbs = new ArrayList<>();
   }
   
   
   public ProteinSequence getProteinSequence(){
      return this.proteinSequence;
   }
   
   
   public String getSequence(){
      // The string is built lazily and cached. equals and hashCode both rely on it.
      if(sequence==null){
         sequence = this.proteinSequence.getSequenceAsString();
      }
      return sequence;
   }
   
   
   public void setOwnerDb(String ownerDb){
       this.ownerDb = ownerDb;
   }
   
   
   public String getOwnerDb(){
       return this.ownerDb;
   }
   
   
   public String getHeader(){
       return this.header;
   }
   

   /**
    * 
    * @return the number of databases containing this sequence, 
    * including the name of the AMPEntry owner database
    */
   public int getNoOfCommonDbs(){
       // addCommonDbs never stores the owner, so the +1 counts it exactly once. For example, an
       // owner plus two other databases gives 3.
       return this.commonDbs.size()+1;// 1 = the owner database
   }
   
   
   public synchronized void addCommonDbs(String ds){
      // setOwnerDb must be called first. The method is synchronized so that parallel callers
      // cannot add the same name twice.
      if(!this.ownerDb.equals(ds)){
         if(!this.commonDbs.contains(ds)){
            this.commonDbs.add(ds);
         }
      }
   }
   
   
   public void clearCommonDbs(){
      this.commonDbs.clear();
   }
   
   
   public String getCommonDbs(String delimiter){
       // The owner always comes first. For example, owner "A" with common ["B","C"] and ";" gives
       // "A;B;C".
       StringBuffer databases = new StringBuffer(ownerDb);
       for(int i=0; i<commonDbs.size(); i++){
           databases.append(delimiter+commonDbs.get(i));
       }
       return databases.toString();
   }
   

   /**
    * Indicates whether this sequence is present in a given database or not
    * 
    * @param db name of the database
    * @return <code>true</code> when this sequence is present in the given database
    */
   public boolean isPresentInDb(String db) {
	   return 	ownerDb.equals(db) || commonDbs.contains(db);
   }
   
   
   /**
    * Two AMP entries are equal when have same sequence
    * independently of the other annotations
    * @param obj
    * @return 
    */
   @Override
   public boolean equals(Object obj) {
       // Only the sequence counts. Entries from different databases with the same residues are
       // equal and collapse in hash-based collections.
       if(obj instanceof AMPEntry){
           return this.getSequence().equals(((AMPEntry)obj).getSequence());
       }else{
           return false;
       }
   }
   
   
   /**
    * Calculates a hash code for the amino acid sequences of AMP entries
    * @return 
    */
   @Override
   public int hashCode() {
       int hash = 7;
       hash = 47 * hash + Objects.hashCode(this.getSequence());
       return hash;
   }

}
