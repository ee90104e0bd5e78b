/*
 * Supplies ffmpeg command lines for capturing through avfoundation, using the executable named
 * ffmpeg inside the given directory. Device discovery runs ffmpeg's device listing, reads its
 * combined output and turns each entry under the video-device heading into a VideoDevice, the list
 * that BaseFfmpeg.isDeviceValid checks stream requests against. The stream command captures from
 * the chosen device once and sends encoded video to two RTP outputs.
 */
package net.dalnovan.ffmpeg_controller;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MacFfmpeg extends BaseFfmpeg {
	private static final Log LOG = LogFactory.getLog(MacFfmpeg.class);

	private String mFfmpeg;

	public MacFfmpeg(String ffmpegDir) {
		mFfmpeg = ffmpegDir + File.separator + "ffmpeg";
	}
	
	@Override
	public String[] getStreamCommand(Parameters parameters) {		
		CommandBuilder builder = new CommandBuilder();
		// Input options precede -i so they apply to the capture device; framerate and video size
		// are the values the unsupported-format callbacks may replace.
		builder.add(mFfmpeg).add("-f", "avfoundation")
				.add("-framerate", parameters.getDeviceFramerate())
				.add("-video_size", parameters.getDeviceResolution()).add("-i", parameters.getDevice());
		
		// ffmpeg applies options to the next output named, so the encoding set is appended once
		// per output.
		appendDefaultParams(builder, parameters);
		
		builder.add("-f", "rtp", "rtp://127.0.0.1:6008?pkt_size=1000")
		.add("-c:v", "copy");		
		
		appendDefaultParams(builder, parameters);
		
		builder.add("-f", "rtp", parameters.getUploadUrl());
				
		return builder.toArray();
	}
	
	@Override
	String[] getListDeviceCommand() {
		return new String[] { mFfmpeg, "-f", "avfoundation", "-list_devices", "true", "-i", "dummy" };
	}

	@Override
	String getFilePath() {
		return mFfmpeg;
	}

	@Override
	public List<VideoDevice> getVideoDevices() {
		return getVideoDevices(new StringConverter() {
			
			@Override
			public String convert(String label) {
				return label;
			}
		});
	}

	@Override
	public List<VideoDevice> getVideoDevices(StringConverter stringConverter) {
		String[] command = getListDeviceCommand();
		List<VideoDevice> devices = new ArrayList<VideoDevice>();
		 ProcessBuilder processBuilder = new ProcessBuilder(command);
	        // The listing is read from stdout after stderr is merged into it.
	        processBuilder.redirectErrorStream(true);
	        BufferedReader br = null;
	        try {
	            Process p = processBuilder.start();
	            InputStream is = p.getInputStream();
	            br = new BufferedReader(
	                    new InputStreamReader(is,Charset.defaultCharset()));
	            String line;
	            boolean capture = false;
	            while ((line = br.readLine()) != null) {
	            	// Only lines containing "[avfoundation", case-insensitive, are considered;
	            	// other lines leave capture unchanged.
	            	if (line.toLowerCase().contains("[avfoundation")) {
	            		// Order matters: the audio heading ends capture before the add check and
	            		// the video heading starts it after, so neither heading line becomes a
	            		// device.
	            		if (line.toLowerCase().contains("audio devices")) {
	            			capture = false;
	            		}
		            	if (capture) {
		            		// The label is the trimmed text after the last ']': "[avfoundation @
		            		// x] [0] Camera" gives "Camera".
		            		String label = line.substring(line.lastIndexOf(']')+1).trim();
		            		devices.add(new VideoDevice(stringConverter.convert(label), label));
		            	}
		            	if (line.toLowerCase().contains("video devices")) {
		                	capture = true;
		            	}
	            	} 
	            } 
	            LOG.info("Available video devices: " + devices.toString());
	            // Waited for only after the output has been fully read.
	            p.waitFor();
	        } catch (IOException e) {
	            // Failures are logged and the devices found so far are returned, possibly none.
	            LOG.info("A problem occured reading video devices output. "
	            		+ "clients video list could be empty", e);
	        } catch (InterruptedException e) {
	        	LOG.info("Process was interrupted while reading "
	        			+ "video devices output. clients video list could be empty", e);
			} finally {	            
	        	if (br != null)
					try {
						br.close();
					} catch (IOException e) {						
						LOG.error("Unable to close buffered reader", e);
					}	
	        }	                	
		return devices;
	}
	
}
