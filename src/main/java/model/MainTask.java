/*
 * Holds named datasets of AMP entries and runs the analysis over them. The caller moves datasets
 * between the selected map and the non-selected map, and may add custom datasets built from all
 * selected entries or read from a FASTA file. `execute` then removes duplicates, runs the
 * identical and/or similarity comparisons on the shared fork-join pool, and writes the custom
 * datasets that are still selected to gzip files. `setOutputDir` must be called before `execute`,
 * and `addPropertyChangeSupport` too whenever either comparison is switched on, because `execute`
 * fires progress events on that support without checking it.
 */
package model;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.zip.GZIPOutputStream;

import model.common.DuplicatedEliminator;
import model.identical.IdenticalComparison;
import model.similarity.SimilarityComparison;

import org.biojava.nbio.core.exceptions.CompoundNotFoundException;
import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.compound.AminoAcidCompoundSet;
import org.biojava.nbio.core.sequence.io.BufferedReaderBytesRead;
import org.biojava.nbio.core.sequence.io.FastaWriterHelper;
import org.biojava.nbio.core.sequence.io.GenericFastaHeaderParser;
import org.biojava.nbio.core.sequence.io.ProteinSequenceCreator;

/**
 * This class runs all the tasks
 */
public class MainTask {
   /**
    * The map given to the constructor; `remove` and `recover` never change it, so it keeps every
    * original database whatever the user selects.
    */
   protected LinkedHashMap<String, List<AMPEntry>> databases;
   /**
    * Selected datasets, in the order that `execute` passes to every task. The same map object is
    * handed to both comparison tasks at construction.
    */
   protected LinkedHashMap<String, List<AMPEntry>> dataSets;// is for not removed databases
   protected LinkedHashMap<String, List<AMPEntry>> nonSelected;// is for removed databases
   /**
    * Custom datasets added through `addOverAll` or `addDataSetFromFile`. Each one is also put in
    * `dataSets` with the same list object, and `execute` saves it only while it is still selected.
    */
   protected LinkedHashMap<String, List<AMPEntry>> additional;// custom databases
   protected IdenticalComparison idenCompTask;
   protected SimilarityComparison simCompTask;
   protected PropertyChangeSupport monitorSupport;
   /**
    * Static, so every `MainTask` instance submits its tasks to this one pool.
    */
   public static final ForkJoinPool fjPool = new ForkJoinPool();
   protected File outputDir;
   boolean idenComp; // Identical comparison
   boolean simComp; // Similarity comparison
   static final Logger log = Logger.getLogger(MainTask.class.getName());
   
   
   
   /**
    * `putAll` copies only the map entries, so `dataSets` and `databases` share the same lists,
    * while removing a key from `dataSets` leaves `databases` untouched.
    */
   public MainTask(LinkedHashMap<String, List<AMPEntry>> databases){
      this.databases = databases;
      this.dataSets = new LinkedHashMap<>();
      this.dataSets.putAll(databases);
      this.nonSelected = new LinkedHashMap<>();
      this.additional = new LinkedHashMap<>();
      this.idenCompTask = new IdenticalComparison(this.dataSets);
      this.simCompTask = new SimilarityComparison(this.dataSets);
      this.idenComp = false;
      this.simComp = false;
      
  }
   
   
   public void setOutputDir(File outputDir){
       this.outputDir = outputDir;
   }
   
   
   public void setSimComp(boolean simComp){
       this.simComp = simComp;
   }
   
   
   public void setIdenComp(boolean idenComp){
       this.idenComp = idenComp;
   }
   
   
   public LinkedHashMap<String, List<AMPEntry>> getDatabases(){
      return databases;
   }
   
   
   public File getOutputDir(){
       return this.outputDir;
   }
   
   
   public boolean isSimComp() {
       return simComp;
   }
   
   
   public void addHandler(Handler handler) {
       MainTask.log.addHandler(handler);
   }
   
   
   public LinkedHashMap<String, List<AMPEntry>> getDataSets() {
       return this.dataSets;
   }
   
   
   public LinkedHashMap<String, List<AMPEntry>> getNonSelected() {
       return nonSelected;
   }

   
   /**
    * Throws `IllegalArgumentException` if `ds` is not currently selected. A custom dataset removed
    * this way stays in `additional` but is not written by `execute`.
    */
   public void remove(String ds){
      moveFromTo(ds, dataSets, nonSelected);
   }
   
   
   /**
    * `put` on `to` appends the name at the end of that `LinkedHashMap`'s order. So a recovered
    * dataset moves to the last position in `dataSets` and in the keys array that `execute` builds.
    */
   private void moveFromTo(String ds, LinkedHashMap<String, List<AMPEntry>> from
           , LinkedHashMap<String, List<AMPEntry>> to){
       if(!from.containsKey(ds)){
           throw new IllegalArgumentException("Can not be removed: " + ds);
       }
       List<AMPEntry> list = from.get(ds);
       from.remove(ds);
       to.put(ds, list);
   }
   
   
   public void recover(String ds){
       moveFromTo(ds, nonSelected, dataSets);
   }
   
   
   public IdenticalComparison getIdenCompTask() {
       return idenCompTask;
   }
   
   
   public SimilarityComparison getSimCompTask() {
       return simCompTask;
   }
   
   
   /**
    * Both maps are checked, so a name is also rejected when it belongs to a deselected dataset;
    * custom names always sit in one of the two maps.
    */
   private void checkNewDataSetName(String ds) throws Exception{
       if(dataSets.containsKey(ds) || nonSelected.containsKey(ds)){
           throw new Exception("The dataset named '" + ds + "' already exists.");
       }
   }
    
    
   /**
    * Builds a new dataset holding a copy of every entry of every selected dataset, with no removal
    * of duplicates. The counter runs across all datasets: for `ds` "all" over datasets of 2 and 3
    * entries, the headers become all_1|… to all_5|…. The new list is put into `dataSets` only
    * after the loop, so it is never part of its own source.
    */
   public void addOverAll(String ds) throws Exception{
       checkNewDataSetName(ds);
 
       List<AMPEntry> list = new LinkedList<>();
       int count = 1;
       for(Map.Entry<String, List<AMPEntry>> entry: this.dataSets.entrySet()){
           for(AMPEntry amp : entry.getValue()){
               ProteinSequence seq = amp.getProteinSequence();
               String header = seq.getOriginalHeader();
               // A fresh `ProteinSequence` built from the residue string, so setting the new
               // header does not change the source entry.
               ProteinSequence newSeq = new ProteinSequence(seq.getSequenceAsString());
               newSeq.setOriginalHeader(
                       String.format("%s_%d", ds, count++) + "|" +
                               header);
               AMPEntry ampNew = new AMPEntry(newSeq);
               ampNew.setOwnerDb(ds);
               list.add(ampNew);
           }          
       }
      this.dataSets.put(ds, list);
      this.additional.put(ds, list);
   }
   
   
   /**
    * The content of inputFile must be in fasta format
    * 
    * @param ds name of the new dataset
    * @param inputFile in fasta format.
    * This method checks FASTA format and that each amino acid sequence
    * has valid amino acid one letter code
    */
   public void addDataSetFromFile(String ds, File inputFile) throws Exception{
       // The name is checked before the file is opened, so a clash fails without reading anything.
       checkNewDataSetName(ds);
       // The file is closed when the try block ends, whether or not it parses.
       try(FileInputStream inStream = new FileInputStream(inputFile)){
            InputStreamReader isr = new InputStreamReader(inStream);
            BufferedReaderBytesRead br = new BufferedReaderBytesRead(isr);
            GenericFastaHeaderParser headerParser = new GenericFastaHeaderParser();
            ProteinSequenceCreator sequenceCreator = new ProteinSequenceCreator(
                    AminoAcidCompoundSet.getAminoAcidCompoundSet());
            LinkedHashMap<String, ProteinSequence> entries = new LinkedHashMap<>();
            // `header` holds the current record's header without '>', and `sb` collects its
            // residue lines.
            String header = "";
            long sequenceIndex = 0;
            StringBuilder sb = new StringBuilder();
            // `fileIndex` is the byte offset before each line is read. `sequenceIndex` keeps that
            // offset for the first residue line of the current record and is passed to the
            // sequence creator.
            long fileIndex = br.getBytesRead();
            String line = br.readLine();
            // An empty file (null line) or an empty first line throws here, and the outer catch
            // reports it as "Bad input file.".
            if(line.charAt(0) != '>'){
                throw new IOException("First line of FASTA file should start with '>'");
            }
            boolean keepGoing = true;
            do{
                line = line.trim();
                if(line.length() == 0){
                    // empty line, do nothing
                } else if (line.startsWith(">")) {
                    // Reaching a new header is what triggers parsing of the previous record. A
                    // header with no residue lines is dropped, because its text is simply
                    // overwritten.
                    if (sb.length() > 0) {
                        //read previous sequence
                        try {
                            ProteinSequence sequence = (ProteinSequence) sequenceCreator.getSequence(
                                    sb.toString(), sequenceIndex);
                            headerParser.parseHeader(header, sequence);
                            // Entries are keyed by parsed accession ID. A later record with the
                            // same ID replaces the earlier sequence but keeps the earlier position
                            // in the `LinkedHashMap`.
                            entries.put(sequence.getAccession().getID(),sequence);
                        } catch (CompoundNotFoundException e) {
                            // The rethrown `CompoundNotFoundException` passes through the outer
                            // catch at 575 unchanged.
                            throw new CompoundNotFoundException("Sequence with header '>" + header + "' has unrecognised compounds." + e.getMessage());
                        } 
                        //clear the String builder
                        sb.setLength(0);
                    }
                    header = line.substring(1);
                    
                } else if (line.startsWith(";")) {
                    //skip comment lines
                } else {
                    
                    // Only the first residue line of a record sets `sequenceIndex`; later lines
                    // just append.
                    if (sb.length() == 0) sequenceIndex = fileIndex;
                    sb.append(line);
                }
                
                fileIndex = br.getBytesRead();
                line = br.readLine();
                // End of input: the last record is parsed here. Zero-length residues only log
                // warnings before the parse is still attempted.
                if (line == null ){
                    //end of data
                    //parse the last sequence
                    String seq = sb.toString();
                    if(seq.length() == 0) {
                        log.warning("Can't parse sequence. Got sequence of length 0!. Sequence index: " + sequenceIndex);
                        log.warning("header: " + header);
                    }
                    try {
                        //parse the accession id and line number
                        ProteinSequence sequence = (ProteinSequence) sequenceCreator.getSequence(
                                seq, sequenceIndex);
                        headerParser.parseHeader(header, sequence);
                        
                        entries.put(sequence.getAccession().getID(),sequence);
                        // This is the only point where the loop stops normally, so the loop ends
                        // either after the last record parses or through an exception.
                        keepGoing = false;
                    } catch (Exception e) {
                        // Any failure in the last record, whatever its type, is reported as a
                        // `CompoundNotFoundException`.
                        throw new CompoundNotFoundException("Sequence with header '>" + header + "' has unrecognised compounds." + e.getMessage());
                    } 
                } 
                

            }while(keepGoing);
            //Now, translate the entries to AMPentries format
            
            LinkedList<AMPEntry> list = new LinkedList<>();
            // Entries are wrapped in the file's order, each owned by the new dataset name.
            for(Map.Entry<String, ProteinSequence> entry: entries.entrySet()){
                AMPEntry ampEntry = new AMPEntry(entry.getValue());
                ampEntry.setOwnerDb(ds);
                list.add(ampEntry);
            }
            
            // The maps are changed only after the whole file has parsed, so a failed read leaves
            // every dataset as it was.
            this.dataSets.put(ds, list);
            this.additional.put(ds, list);
       }catch(CompoundNotFoundException ex){
           throw ex;
       }catch(Exception ex){
           // Other failures are wrapped with a "Bad input file." prefix and keep the original
           // exception as the cause.
           throw new Exception("Bad input file.\n" + ex.getMessage(), ex);
       }
   }
   
   
   public void addPropertyChangeSupport(PropertyChangeSupport monitorSupport){
       this.monitorSupport = monitorSupport;
   }
   
   
   /**
    * Runs the whole analysis on the current selection and logs it to "DoverAnalyzer.log" in the
    * output directory.
    */
   public void execute() throws Exception{
       long startTime = System.currentTimeMillis();
       FileHandler logFile = null;
       try{  
            File f = new File(outputDir, "DoverAnalyzer.log");
            logFile = new FileHandler(f.getAbsolutePath());
            logFile.setFormatter(new SimpleFormatter());
            // Attached to the "model" logger, so records from this class's logger and other
            // loggers under "model" reach the file through the parent handler.
            Logger.getLogger("model").addHandler(logFile);
            log.info("Output directory: " + outputDir.getAbsolutePath());
            
            StringBuilder sb = new StringBuilder("Selected databases: ");
            Iterator<Map.Entry<String, List<AMPEntry>>> it = 
                    this.dataSets.entrySet().iterator();
            while(it.hasNext()){
                sb.append(it.next().getKey());
                if(it.hasNext()){
                    sb.append(", ");
                }
            }
            sb.append(".");
            log.info(sb.toString());
            
            // A snapshot of the selected names in map order, passed both to the duplicate
            // elimination and to each comparison.
            String[] keys = new String[this.dataSets.size()];
            this.dataSets.keySet().toArray(keys);
            //Data preparation
            log.info("Data preparation: removing duplicated sequences for each database...");
            // Runs on the shared pool and blocks until it finishes. Its `getNonDuplicated` result
            // is the input given to both comparisons.
            DuplicatedEliminator deTask = new DuplicatedEliminator(this.dataSets, keys);
            fjPool.invoke(deTask);
            LinkedHashMap<String, List<AMPEntry>> nonDuplicated = deTask.getNonDuplicated();
            log.info("Done.");
            
            //Identical and/or similarity comparisons
            int total_of_task = 0;
            if(this.idenComp)
                total_of_task++;
            if(this.simComp)
                total_of_task++;
            int number_of_task = 1;
            if(this.idenComp){
                int currentTask = number_of_task++;
                log.info("----------------------------------------------------");
                log.info(String.format("(%d/%d) %s",currentTask, total_of_task
                    , "Analysis by the identical string comparison of sequences.")); 
                this.idenCompTask.addPropertyChangeSupport(this.monitorSupport);
                this.idenCompTask.setKeys(keys);
                this.idenCompTask.setNonDuplicated(nonDuplicated);
                this.idenCompTask.setOutputDir(this.outputDir);
                // `calcSize` runs before the "size" event, so the monitor knows the total work
                // before the task starts on the pool.
                int size = this.idenCompTask.calcSize();
                this.monitorSupport.firePropertyChange("text", "", 
                    String.format("(%d/%d) %s",currentTask, total_of_task
                    , "Analysis by the identical string comparison of sequences"));
                monitorSupport.firePropertyChange("size", 0, size);
                fjPool.invoke(this.idenCompTask.getTask());
            }
            
            // This one-second pause runs whether or not either comparison is enabled.
            Thread.sleep(1000);
            if(this.simComp){
                int currentTask = number_of_task++;
                log.info("----------------------------------------------------");
                log.info(String.format("(%d/%d) %s",currentTask, total_of_task
                    , "Analysis by the pairwise sequence identity above a threshold"));// Similarity comparison
                this.simCompTask.addPropertyChangeSupport(this.monitorSupport);
                this.simCompTask.setKeys(keys);
                this.simCompTask.setNonDuplicated(nonDuplicated);
                this.simCompTask.setOutputDir(this.outputDir);
                int size = this.simCompTask.calcSize();
                this.monitorSupport.firePropertyChange("text", "", 
                    String.format("(%d/%d) %s",currentTask, total_of_task
                    , "Analysis by the pairwise sequence identity above a threshold"));
                monitorSupport.firePropertyChange("size", 0, size);
                fjPool.invoke(this.simCompTask.getTask());
            }
            
            
            // saving the additional databases
            if(this.additional.entrySet().size() > 0){
                // Custom datasets go into the "customdb" subfolder of the output directory, which
                // is created if it is missing; a failed creation aborts `execute`.
                File fileBase = new File(this.outputDir, "customdb");
                if(!fileBase.exists()){
                    if(!fileBase.mkdir()){
                        throw new Exception("The output directory " + 
                                fileBase.getAbsolutePath() + " cannot be "
                                + "created");
                    }
                }
                for(Map.Entry<String, List<AMPEntry>> entry: this.additional.entrySet()){
                    String key = entry.getKey();
                    // Only custom datasets that are still selected are written; removed ones are
                    // skipped.
                    if(this.dataSets.containsKey(key)){
                        List<AMPEntry> list = entry.getValue();
                        List<ProteinSequence> seqs = new LinkedList<>();
                        for(AMPEntry ampEntry: list){
                            seqs.add(ampEntry.getProteinSequence());
                        }
                    
                    // One file per dataset, named `<name>.fasta.gzip`, written through an
                    // `ObjectOutputStream` over a `GZIPOutputStream`.
                    FileOutputStream fout = new FileOutputStream(
                            new File(fileBase, key + ".fasta.gzip"));
                    GZIPOutputStream gzipOut = new GZIPOutputStream(fout);
                    ObjectOutputStream objOut = new ObjectOutputStream(gzipOut);
                    FastaWriterHelper.writeProteinSequence(objOut, seqs);
                    objOut.flush();
                    // Closing the outermost stream also closes the gzip and file streams beneath
                    // it.
                    objOut.close();

                    log.info(String.format("The additional database '%s' has been saved successfully in the output directory 'customdb'.", key));
                    }
                }
            }
       }catch(Throwable ex){
           // Every failure, including errors, is logged with its stack trace and then rethrown to
           // the caller unchanged.
           log.log(Level.SEVERE, "Error: " + ex.getMessage(), ex);
           throw ex;
       }finally{
            // This runs on failure too, so elapsed time is always logged and the file handler
            // removed and closed. For example, 3,725,000 ms prints 01:02:05.
            long millis = (System.currentTimeMillis() - startTime);
            String elapsedTime =  String.format("%02d:%02d:%02d"
            , TimeUnit.MILLISECONDS.toHours(millis)
            , TimeUnit.MILLISECONDS.toMinutes(millis) 
            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                    .toHours(millis)) 
            , TimeUnit.MILLISECONDS.toSeconds(millis) 
            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                    .toMinutes(millis))); 
            log.info("Elapsed time (hh:mm:ss): " + elapsedTime);
            log.info("Completed.");
            // `logFile` is null only when the file handler could not be created, and then there is
            // no handler to detach.
            if(logFile!=null){
                Logger.getLogger("model").removeHandler(logFile);
                logFile.close();
            }            
       }
   }
}
