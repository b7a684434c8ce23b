package app.upload;

import arc.mf.client.ServerClient;

import java.io.File;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UploadSpec extends Share {
	
	private UploadSession owner2;
    private NullableLong sizeLimit2;
	private List /* PathFilter */ restrictions;
    private DefinitionSet args;
    private boolean requestPathContext;
    private int nbParents;
    private Long uploadLimit;
    private Long uploadCount;
    
    /**
     * Creates an upload share that belongs to the given upload session.
     */
    public UploadSpec(final UploadSession owner,
			   long id, Server server, String service,  String description, Owner owner2,
               ChunkOptions options, ChunkCodec codec, List licences, long from, long to) {
        
        super(id, server, service,  description,  owner2,
                options, codec, licences, from, to);
         
        this.owner2 = owner;
    }
    
    public UploadSpec(final XmlElement xe) {
    	super(xe);
    	final XmlElement argsXe = xe.element("args");
        if (argsXe != null) {
            args = DefinitionSet.parse(argsXe);
        }
        
        final XmlElement re = xe.element("restrictions");
        List rs = null;
        if(re != null) {
        	rs = new LinkedList();
        	for(final Iterator it = re.elements("restriction").iterator(); it.hasNext(); ) {
        		final XmlElement r = (XmlElement)it.next();
        		final String action = r.value("@action", "reject");
        		final String description = r.value("description");
        		final String matchType = r.value("@type", "name");
        		final String pattern = r.value("pattern");
        		final PathFilter f;
        		if(description == null) {
            		f = new PathFilter(action, matchType, pattern);
        		} else {
        			f = new PathFilter(action, matchType, pattern, description);
        		}
        		rs.add(f);
        	}
        }
        this.restrictions = rs;
        
        final Long ml = xe.longValue("max-size", (Long)null);
        if(ml != null) {
            this.sizeLimit2 = new NullableLong();
            this.sizeLimit2.setValue(ml);
        }
        
        this.uploadCount = xe.longValue("uploads/count", (Long)null);
        this.uploadLimit = xe.longValue("uploads/@limit", (Long)null);
        
        this.requestPathContext = xe.booleanValue("request-path-context", false);
        this.nbParents = 0;
        if(this.requestPathContext) {
            this.nbParents = xe.intValue("request-path-context/@nb-parents", 0);
        }
    }
    
    @Override
    public boolean isManifest() {
    	return false;
    }
    
    public boolean hasArgs() {
    	if(this.args == null) {
    		return false;
    	} else {
    		return true;
    	}
    }
    
    public DefinitionSet getArgs() {
    	return this.args;
    }

    public NullableLong getSizeLimit2() {
		return this.sizeLimit2;
	}

    public boolean isSizeLimited() {
        if (this.sizeLimit2 == null) {
            return false;
        }
        return this.sizeLimit2.hasValue();
    }

    public Long getMaxSize() {
        if (this.sizeLimit2 == null) {
            return null;
        }
        return this.sizeLimit2.getValue();
    }

    public boolean hasUploadLimit() {
        return (this.uploadLimit != null && this.uploadCount != null);
    }

    // true once one more upload would no longer fit within the limit
    public boolean isUploadLimitReached() {
        return (this.uploadCount + 1) > this.uploadLimit;
    }

    public boolean isRequestPathContext() {
        return this.requestPathContext;
    }
    
    public int getNbParents() {
        return this.nbParents;
    }
    
    /**
     * Returns the path context of a file: the last nbParents elements of its directory (the file itself if it
     * is not a regular file), separated by forward slashes and ending with a slash. With nbParents 0 only the
     * name of the directory is returned. If the file is null, null is returned.
     * 
     * @param f         The file.
     * @param nbParents The number of path elements to keep.
     * @return The path context.
     */
    public static String parentPath(final File f, final int nbParents) {
    	if(f == null) {
    		return null;
    	}
    	final File ffile = (f.isFile()) ? f.getParentFile() : f;
        if(nbParents == 0) {
        	return ffile.getName() + "/";
        }
        final Path fpath = ffile.toPath();
        final int beginIndex = fpath.getNameCount() - nbParents;
        
        final Path fileParent = (fpath.getNameCount() > 0) ? fpath.subpath(Math.max(beginIndex, 0), fpath.getNameCount()) : fpath;

        // Always use the forward slash as the separator between the elements.
        String spath = fileParent.toString();
        if(EnvironmentCheck.isWindows()) {
        	spath = spath.replace(File.separatorChar, '/');
        }
        return spath + "/";
    }
    
    /**
     * Begins an upload to the shareable and returns its id.
     * 
     * @param cs    The server session.
     * @param atime The access time sent with the request.
     * @param args  The asset arguments; arguments without a value are left out.
     * @param path  The path context, or null.
     * @return The id of the upload.
     */
    public static long beginUpload(final ServerSession cs, final long atime, final List /* NamedEntry */ args, final String path)
	    throws ServerClient.ExAuthenticationFailure, 
	           ServerClient.ExAuthenticationFailureAttemptsRemain, 
	           ServerClient.ExAuthenticationFailureLocked,
	           ServerClient.ExAuthenticationFailureMultiFactorEnrolRequired, 
	           ServerClient.ExAuthenticationFailureZeroAttemptsRemain,
	           ServerClient.ExAuthenticationPasswordExpired, 
	           ServerClient.ExLoginIdentityFailure, 
	           ServerClient.ExNoLicence, 
	           ServerClient.ExNotAuthorized, 
	           ServerClient.ExNotConnected, 
	           ServerClient.ExOutputMismatch, 
	           ServerClient.ExServer {
		final ServerCall rq = cs.newRequest("asset.shareable.self.upload.begin");
		final SettingsWriter sw = new SettingsWriter("args");
		sw.add("atime", atime);

		if (args != null) {
			// The asset arguments.
			sw.push("args");
			for (final Iterator it = args.iterator(); it.hasNext();) {
				final NamedEntry arg = (NamedEntry) it.next();
				if (arg.getValue() != null) {
					// Only arguments with a value are sent
					sw.add(arg.getName(), arg.getValue());
				}
			}
			sw.pop();
		}
		
		if (path != null) {
			sw.add("path-context", path);
		}
		rq.invoke(sw.document());
		
		final XmlElement re = rq.execute();
		return re.longValue("id");
	}
    
    public List getRestrictions() {
    	return this.restrictions;
    }

}
